package com.torletor.presentation.view.activity.find;

import com.pelvovio.AppHost;
import android.app.Application;

import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishDynamicActivityTest extends SocialScreenTest {

    @Test
    public void aPostWithAPictureIsUploadedAndPublished() throws Exception {
        // Pictures go up to the stand-in's upload service, as the settings file tells Qiniu's helpers.
        String http = server.httpBase();
        AppHost.uploadTo(app, http);
        File picture = AppHost.picture(app, "goal.png");
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(picture.getAbsolutePath());
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);

        SocialNavigator.getInstance().goPublishWeibo(caller(), photos, "u1001");
        PublishDynamicActivity screen = openStarted();
        ((LimitEditText) screen.findViewById(R.id.dynamicInput)).setText("今天进了两个球");
        screen.findViewById(R.id.TV_Right).performClick();

        final int seeded = 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.t("weibos").size() > seeded;
            }
        });
        HZHMap post = server.db.t("weibos").get(seeded);
        String description = Store.s(post.get("description"));
        assertTrue(description, description.contains("今天进了两个球") && description.contains(http + "files/"));
    }

    @Test
    public void publishCanBeTappedAgainAfterThePictureWasMissing() throws Exception {
        SocialNavigator.getInstance().goPublishWeibo(caller(), new ArrayList<PhotoInfo>(), "u1001");
        PublishDynamicActivity screen = openStarted();
        ((LimitEditText) screen.findViewById(R.id.dynamicInput)).setText("今天进了两个球");
        screen.findViewById(R.id.TV_Right).performClick(); // refused: at least one picture is needed
        assertTrue(screen.findViewById(R.id.TV_Right).isClickable());
    }
}
