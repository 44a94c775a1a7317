package com.pelvovio.presentation.view.activity.find;

import com.pelvovio.AppHost;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.presentation.view.activity.find.PublishWeiboGateActivity;
import com.torletor.presentation.view.widget.LimitEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublishWeiboActivityTest extends CircleScreenTest {


    @Test
    public void twoPhotosPublishedFromTheCircleGoUpWithTheCityAndShowInItsFeed() throws Exception {
        // Pictures go up to the stand-in's upload service, as the settings file tells Qiniu's helpers.
        String http = server.httpBase();
        AppHost.uploadTo(app, http);
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
        HomeActivity home = openCircle(1);
        waitFor(() -> screenShows(home, "朝阳公园见"));

        home.getCurrentFragment().getView().findViewById(R.id.IV_Right).performClick();
        PublishWeiboGateActivity gate = openStarted();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        pickTwoPhotos();
        PublishWeiboActivity publish = openStarted();
        ((LimitEditText) publish.findViewById(R.id.dynamicInput)).setText("今天进了两个球");
        publish.findViewById(R.id.TV_Right).performClick();

        waitFor(() -> server.db.first("weibos", w -> String.valueOf(w.getString("description")).contains(http + "files/")) != null);
        HZHMap post = server.db.first("weibos", w -> String.valueOf(w.getString("description")).contains(http + "files/"));
        assertEquals("110100", post.getString("area_code"));
        String description = Store.s(post.get("description"));
        assertTrue(description, description.indexOf(http + "files/") != description.lastIndexOf(http + "files/"));
        waitFor(() -> screenShows(home, "今天进了两个球") && screenShows(home, "朝阳公园见"));
    }
}
