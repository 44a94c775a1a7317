/*
 * Before each test, starts a StubServer on free ports and points uploads at its HTTP port. It then
 * runs UploadImageUtil's badge and album uploads and fetches the returned URLs over HTTP. Uploads
 * report back through a callback, so Result records the outcome and await pumps Robolectric's main
 * looper until success, failure, or 15 seconds. The second test decodes a stored album photo and
 * checks that it fits 1280x720.
 */
package com.pelvovio.utils;

import com.pelvovio.AppHost;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pelvovio.stub.server.Store;
import com.pelvovio.stub.server.StubServer;
import com.torletor.SocialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Badge and album pictures uploaded to the storage of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadImageUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * URL prefix that every stored badge URL must start with.
     */
    private String files;

    /**
     * Binding port 0 makes the OS pick a free port. The socket is closed on return, so the port is
     * free for the server but could be taken by someone else in between.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        int httpPort = freePort();
        // Both ports come from freePort, and only httpPort is used in the URLs below.
        server = new StubServer("pelvovio", "stand-in", freePort(), httpPort, Store.DEFAULT_DATA);
        server.start();
        // SocialContext gets the application context before any upload runs.
        SocialContext.getInstance().setAppContext(app);
        files = "http://127.0.0.1:" + httpPort + "/files/";
        // Uploads go to the server's root URL, and stored files are expected under its /files/
        // path.
        AppHost.uploadTo(app, "http://127.0.0.1:" + httpPort + "/");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static class Result implements UploadImageUtil.UploadImageCallBack {
        /**
         * Volatile because the callback may run on another thread while await reads these fields
         * on the test thread.
         */
        volatile Object[] args;
        volatile boolean failed;

        @Override
        public void success(Object... args) {
            this.args = args;
        }

        @Override
        public void failed() {
            failed = true;
        }

        /**
         * Stops at the first of three events: success sets args, failure sets failed, or 15
         * seconds pass. It idles the main looper every 20 ms so callbacks posted there can run. A
         * timeout does not throw; it shows up later as a NullPointerException on args.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (args == null && !failed && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        }
    }

    /**
     * Returns only the HTTP status code of a GET on url, disconnecting afterwards. The tests
     * expect 200.
     */
    private static int served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    @Test
    public void aBadgeAndAlbumPhotosAreServedAtTheirUrls() throws Exception {
        Bitmap badge = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        badge.eraseColor(Color.RED);
        Result result = new Result();
        UploadImageUtil.uploadBadge(badge, result);
        result.await();
        // The first success argument of a badge upload is its URL string.
        String url = (String) result.args[0];
        assertTrue(url, url.startsWith(files));
        assertEquals(200, served(url));

        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            // Both photos hold short text bytes rather than image data, and the album upload is
            // still expected to store and serve them.
            File photo = File.createTempFile("photo", ".jpg", app.getCacheDir());
            FileOutputStream out = new FileOutputStream(photo);
            out.write(("photo " + i).getBytes("UTF-8"));
            out.close();
            paths[i] = photo.getPath();
        }
        Result album = new Result();
        UploadImageUtil.upLoadAlbum(paths, album);
        album.await();
        // An album success passes a list of URLs as its first argument, two here for the two
        // paths.
        List<?> urls = (List<?>) album.args[0];
        assertEquals(2, urls.size());
        assertEquals(200, served((String) urls.get(1)));
    }

    @Test
    public void aLargeAlbumPhotoIsStoredScaledIntoTheUploadSize() throws Exception {
        File photo = File.createTempFile("photo", ".jpg", app.getCacheDir());
        FileOutputStream out = new FileOutputStream(photo);
        // The 2000x1000 source is larger than the bound in both directions. For example, scaling
        // it by 1280/2000 = 0.64 gives 1280x640, which would pass the check below.
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Result album = new Result();
        UploadImageUtil.upLoadAlbum(new String[]{photo.getPath()}, album);
        album.await();
        Bitmap stored = BitmapFactory.decodeStream(new URL((String) ((List<?>) album.args[0]).get(0)).openStream());
        assertTrue(stored.getWidth() + "x" + stored.getHeight(), stored.getWidth() <= 1280 && stored.getHeight() <= 720);
    }
}
