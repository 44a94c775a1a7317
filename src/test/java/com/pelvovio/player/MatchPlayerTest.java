/*
 * Checks how a match's tracking data moves from a URL into the cache and on into the player. A
 * local HTTP server serves a track built in memory, or a 404. The loader's listener reports loaded
 * or failed sources, and the test polls them while idling the main looper. An empty record list
 * must fail in the locus service. A file source set to a local path and prepared with a ground
 * lets the player reach the ready state over the track's time span. Setup binds the transport
 * service and pre-initialises the runtime context, and teardown destroys both.
 */
package com.pelvovio.player;

import android.app.Application;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoService;
import com.dortera.transo.util.FileUtil;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.misc.LocusData;
import com.pelvovio.data.misc.LocusDataService;
import com.pelvovio.data.bean.place.Ground;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A match's tracking file is fetched into the cache and played from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatchPlayerTest {
    /**
     * Created and bound in setUp and destroyed in tearDown, so each test has its own service
     * instance.
     */
    private TransoService service;

    @Before
    public void setUp() {
        // What Android does for the app: the TransoService declared in the manifest is bound.
        Intent intent = new Intent("com.dortera.transo.TransoService");
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        service.onBind(intent);
        SocialContext.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        RuntimeContext.getInstance().preInit(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TransoContext.destroy();
        service.onDestroy();
    }
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    /**
     * Builds a track: an int point count, then per point an int x of 100 + 10·i, two ints 200 and
     * 80, and the point's time as a long, which is 20 bytes per point.
     */
    private static byte[] track(long... times) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(times.length);
        for (int i = 0; i < times.length; i++) {
            out.writeInt(100 + i * 10);
            out.writeInt(200);
            out.writeInt(80);
            out.writeLong(times[i]);
        }
        return bytes.toByteArray();
    }

    @Test
    public void theLoaderCachesTheDownloadedTrack() throws Exception {
        final byte[] data = track(1000, 61000);
        // Port 0 makes the JDK server bind any free local port, which the URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, data.length);
                OutputStream os = exchange.getResponseBody();
                os.write(data);
                os.close();
            }
        });
        server.start();
        try {
            // The nanoTime in the file name gives each run a new name, so a copy cached by an
            // earlier run cannot satisfy the load.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/m" + System.nanoTime() + ".dat";
            final List<BaseSource> loaded = new ArrayList<BaseSource>();
            MatchDataLoader loader = new MatchDataLoader();
            loader.setDataListener(new MatchDataLoader.DataListener() {
                @Override
                public void onLoaded(List<BaseSource> list) {
                    loaded.addAll(list);
                }

                @Override
                public void onFailure(MatchDataLoader l, List<BaseSource> failData) {
                }
            });
            FileSource source = new FileSource(url, "home", "10");
            loader.loadData(source);
            // Polls for up to 100 × 50 ms, about 5 s, and idles the main looper each time so
            // callbacks posted to it can run.
            for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, loaded.size());
            // After a load, the source's URI points at the cached copy, which must match the
            // served bytes exactly.
            File cached = new File(source.getUri());
            assertTrue(cached.exists());
            assertArrayEquals(data, java.nio.file.Files.readAllBytes(cached.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTrackTheServerLacksFailsAndLeavesNoCachedFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String name = "m" + System.nanoTime() + ".dat";
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/" + name;
            final List<BaseSource> failed = new ArrayList<BaseSource>();
            MatchDataLoader loader = new MatchDataLoader();
            loader.setDataListener(new MatchDataLoader.DataListener() {
                @Override
                public void onLoaded(List<BaseSource> list) {
                }

                @Override
                public void onFailure(MatchDataLoader l, List<BaseSource> failData) {
                    failed.addAll(failData);
                }
            });
            loader.loadData(new FileSource(url, "home", "10"));
            for (int i = 0; i < 100 && failed.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, failed.size());
            File dir = FileUtil.getCacheDir(RuntimeEnvironment.getApplication(), "LocusData");
            // The failed download must leave no file under the file's name in the "LocusData"
            // cache directory.
            assertFalse(new File(dir, name).exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void loadingNoRecordsReportsAFailure() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        // An empty record list is reported through onFail. The latch waits up to 10 s for that
        // callback.
        LocusDataService.getInstance().loadLocusData(new ArrayList<IMatchRecord>(), null, new ICallback<LocusData>() {
            @Override
            public void onSuccess(LocusData data) {
            }

            @Override
            public void onFail(Throwable e) {
                failed.countDown();
            }
        });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void thePlayerBecomesReadyOverTheSourcesTimeSpan() throws Exception {
        File f = tmp.newFile("track.dat");
        FileOutputStream out = new FileOutputStream(f);
        // Five points at 1000 to 121000 ms, 30 s apart, give a span of 120000 ms.
        out.write(track(1000, 31000, 61000, 91000, 121000));
        out.close();
        Ground ground = new Ground();
        ground.setAxis2X(1000);
        ground.setAxis2Y(1000);
        FileSource source = new FileSource("http://host/track.dat", "home", "10");
        // With a local path set, the source reads the file directly instead of downloading it.
        source.setPath(f.getPath());
        source.preInit(ground);

        MatchPlayer player = new MatchPlayer(RuntimeEnvironment.getApplication());
        final CountDownLatch ready = new CountDownLatch(1);
        player.setListener(new MatchPlayer.PlaybackListener() {
            @Override
            public void onStateChange(MatchPlayer p, int state) {
                // State 1 is the state the test treats as ready, and the latch opens on it.
                if (state == 1) {
                    ready.countDown();
                }
            }
        });
        player.setSource(Arrays.<BaseSource>asList(source));
        player.initPlayback();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        assertEquals(1, player.getState());
        // The duration is last time minus first time, 121000 − 1000 = 120000, and the range starts
        // at 0.
        assertEquals(120000, player.getDuration());
        assertEquals(0, player.getRange()[0]);
        player.release();
    }
}
