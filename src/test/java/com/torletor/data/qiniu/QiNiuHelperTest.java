package com.torletor.data.qiniu;

import com.pelvovio.AppHost;
import android.app.Application;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * An upload through the Qiniu helpers to the backend stand-in, with the upload host, URL prefix and
 * token as settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QiNiuHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private int httpPort;

    private static int freePort() throws Exception {
        // Binding port 0 lets the OS pick a free port, and closing the socket frees that port for
        // the server.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Before
    public void setUp() throws Exception {
        httpPort = freePort();
        // The third argument is the SDK port, which is not used here. The fourth is the HTTP port,
        // which serves uploads and files.
        server = new StubServer("pelvovio", "stand-in", freePort(), httpPort, Store.DEFAULT_DATA);
        server.start();

        SocialContext.getInstance().setAppContext(app);
        // The upload host must be set before QiNiuHelper.uploadFile is called, so the upload goes
        // to this server.
        AppHost.uploadTo(app, "http://127.0.0.1:" + httpPort + "/");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void anUploadedFileIsServedAtItsPublicUrl() throws Exception {
        byte[] bytes = "a picture".getBytes("UTF-8");
        // The key "badge-1" is used both as the stored name and for the token. The expected URL
        // below is built from the server's HTTP base and the key, not from the prefix passed here.
        QiNiuFuture<String> future = QiNiuHelper.uploadFile(bytes, "badge-1",
                QiNiuToken.getToken("pelvovio", "badge-1"), "http://img.cdn.example/");
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds, idling the main looper, until the future has a result or a
        // failure cause.
        while (future.getResult() == null && future.cause() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String url = future.getResult();
        // The cause is the assert message, so a failed upload shows its error.
        assertTrue(String.valueOf(future.cause()), url != null);
        assertTrue(url, url.equals("http://127.0.0.1:" + httpPort + "/files/badge-1"));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        // Reads until read() returns -1 at end of stream, copying each chunk of up to 256 bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(bytes, out.toByteArray());
    }
}
