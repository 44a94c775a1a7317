/*
 * Uploads a temporary file plus a token field through AsyncUploader to a local JDK HttpServer,
 * whose /upload handler records the raw request body and replies with fixed JSON. The listener
 * keeps the last progress value and every status change, so the tests can check the multipart
 * layout, the byte count and the final status. Requests to any other path get the server's default
 * error reply.
 */
package com.dortera.transo.upload;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncUploaderTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so every test gets its own port.
     */
    private HttpServer server;
    /**
     * Raw multipart body of the last request to /upload, filled in by the handler.
     */
    private String body;
    private final List<Integer> statuses = new ArrayList<Integer>();
    private long progress;

    /**
     * Records the upload's progress and status changes for the assertions.
     */
    private final Uploader.UploadListener listener = new Uploader.UploadListener() {
        @Override
        public void onProgress(long current, long total) {
            progress = current;
        }

        @Override
        public void onStatusChanged(int status, Object data) {
            statuses.add(status);
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; param reads it back with getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads until read returns -1, end of stream.
                for (int n; (n = in.read(buf)) > 0; )
                    bytes.write(buf, 0, n);
                body = bytes.toString("UTF-8");
                byte[] reply = "{\"key\":\"f1\"}".getBytes("UTF-8");
                // A length of reply.length sends a fixed Content-Length, and closing the stream
                // ends the exchange.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Writes an 8-byte file, so a complete upload should report progress 8.
     */
    private UploadParam param(String path) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("JPEGDATA".getBytes("UTF-8"));
        out.close();
        UploadParam param = new UploadParam("http://127.0.0.1:" + server.getAddress().getPort() + path, "file", file, "image/jpeg");
        // An extra form field, which must appear as its own text/plain part.
        param.Params.add(new MultipartParam("token", "t1"));
        return param;
    }

    @Test
    public void uploadsFileAndFieldsAsMultipart() throws Exception {
        String result = new AsyncUploader().setParam(param("/upload")).setListener(listener).execute().get(10, TimeUnit.SECONDS);
        assertEquals("{\"key\":\"f1\"}", result);
        // Checks the exact part layout: the name header, the Content-Type line, a blank line, the
        // value, then CRLF.
        assertTrue(body.contains("name=\"token\"\r\nContent-Type: text/plain\r\n\r\nt1\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"") && body.contains("Content-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));
        // The last progress value equals the file size, 8 bytes.
        assertEquals(8, progress);
        assertEquals(Status.FINISHED, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void serverErrorEndsWithErrorStatus() throws Exception {
        // The JDK server answers paths with no context, such as /missing, with 404, so the upload
        // yields null.
        String result = new AsyncUploader().setParam(param("/missing")).setListener(listener).execute().get(10, TimeUnit.SECONDS);
        assertNull(result);
        assertEquals(Status.ERROR, (int) statuses.get(statuses.size() - 1));
    }
}
