/*
 * Drives posting from the circle. The 动态 page's right icon opens the gate, whose dialog leads to
 * the gallery or the camera, and the publish screen sends text and photos to the server. One test
 * checks that two uploaded picture links and the region's area code reach the stored post and that
 * the feed shows it. The other checks that a camera shot still reaches the publish screen after
 * the gate is recreated.
 */
package com.pelvovio.presentation.view.activity.find;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvovio.AppHost;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.presentation.view.activity.find.PublishWeiboGateActivity;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.utils.SocialNavigator;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishWeiboActivityTest extends CircleScreenTest {


    @Test
    public void twoPhotosPublishedFromTheCircleGoUpWithTheCityAndShowInItsFeed() throws Exception {
        // Pictures go up to the stand-in's upload service, as the settings file tells Qiniu's helpers.
        String http = server.httpBase();
        // Points the app's upload helper at the test server, so every stored picture link starts
        // with that base plus files/, which the lookups below match on.
        AppHost.uploadTo(app, http);
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
        HomeActivity home = openCircle(1);
        waitFor(() -> screenShows(home, "朝阳公园见"));

        home.getCurrentFragment().getView().findViewById(R.id.IV_Right).performClick();
        PublishWeiboGateActivity gate = openStarted();
        // The gallery choice is a button of the dialog the gate shows, so it is found through the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        pickTwoPhotos();
        PublishWeiboActivity publish = openStarted();
        ((LimitEditText) publish.findViewById(R.id.dynamicInput)).setText("今天进了两个球");
        // The right-hand title button sends the post.
        publish.findViewById(R.id.TV_Right).performClick();

        // Polls until some stored post's description holds an uploaded link. String.valueOf turns
        // a missing description into the text "null", so the check does not throw.
        waitFor(() -> server.db.first("weibos", w -> String.valueOf(w.getString("description")).contains(http + "files/")) != null);
        HZHMap post = server.db.first("weibos", w -> String.valueOf(w.getString("description")).contains(http + "files/"));
        // The stored area code must be 110100, the code the region set before opening the circle
        // is expected to carry.
        assertEquals("110100", post.getString("area_code"));
        String description = Store.s(post.get("description"));
        // If the link appears at two places, its first and last index differ, one per photo. With
        // a single upload both indexes would be equal. The description itself is the failure
        // message.
        assertTrue(description, description.indexOf(http + "files/") != description.lastIndexOf(http + "files/"));
        // The home feed must show the new post beside the earlier one.
        waitFor(() -> screenShows(home, "今天进了两个球") && screenShows(home, "朝阳公园见"));
    }

    @Test
    public void aPhotoTakenWhileTheGateWasRecreatedOpensThePublishScreenWithIt() throws Exception {
        // Granting CAMERA and registering a resolver for ACTION_IMAGE_CAPTURE let the gate find a
        // camera app to start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Starts the gate through the app's navigator and builds it from the intent that call
        // queued, so the gate gets the extras the app gives it.
        SocialNavigator.getInstance().goPublishWeiboGate(caller(), "u1001");
        ActivityController<PublishWeiboGateActivity> gate = Robolectric.buildActivity(PublishWeiboGateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The capture intent carries the output uri in EXTRA_OUTPUT. It is kept so its file name
        // can be compared once the result comes back.
        Intent shot = shadowOf(gate.get()).getNextStartedActivityForResult().intent;
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        gate.recreate(); // the system let the gate go while the camera was in front
        // The result goes to the recreated instance, which must still know where the shot was
        // written.
        shadowOf(gate.get()).receiveResult(shot, Activity.RESULT_OK, new Intent());
        ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) shadowOf(app).getNextStartedActivity().getSerializableExtra("data");
        // Only the last path segments are compared, because the camera got a uri while the publish
        // screen gets a photo path to the same file name.
        assertEquals(out.getLastPathSegment(), Uri.parse(photos.get(0).getPhotoPath()).getLastPathSegment());
    }
}
