package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dortera.transo.util.FileUtil;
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
import java.io.FileOutputStream;
import java.io.FileWriter;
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
        String policy = Base64.encodeToString("{\"scope\":\"pelvovio\",\"deadline\":4102444800}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        FileWriter settings = new FileWriter(new File(FileUtil.getDataFileDir(app, "configs"), "config.hzh"));
        settings.write("qiniuUpHost=" + http.substring("http://".length()) + "upload\nqiniuUrlPrefix=" + http
                + "files/\nqiniuToken=stand-in:stand-in:" + policy + "\n");
        settings.close();
        File picture = new File(app.getCacheDir(), "goal.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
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
}
