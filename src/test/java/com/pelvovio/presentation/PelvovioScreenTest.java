package com.pelvovio.presentation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoService;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.stub.server.Store;
import com.pelvovio.stub.server.StubServer;
import com.torletor.data.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens as the app runs them: its real Application has started (RuntimeContext.preInit),
 * Android hands the app's bindService the binder of the TransoService the manifest declares, the service
 * talks to the backend stand-in on 127.0.0.1, and u1001 (张伟, 13800000001) logs in through the app's
 * LoginService, after which RuntimeContext opens the user's database.
 */
public abstract class PelvovioScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    private ServiceController<TransoService> service;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The host binds the app's declared TransoService when the Application binds it at start, as Android does. */
    @BeforeClass
    public static void bindDeclaredServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void startBackendAndLogin() throws Exception {
        int port = freePort();
        server = new StubServer("pelvovio", "stand-in", port, freePort(), Store.DEFAULT_DATA);
        server.start();
        Intent intent = new Intent("com.dortera.transo.TransoService").putExtra("ip", "127.0.0.1")
                .putExtra("port", String.valueOf(port)).putExtra("platform", "pelvovio")
                .putExtra("secretkey", "stand-in").putExtra("securemode", "false")
                .putExtra("weiboIndexPath", server.httpBase() + "weibo/");
        service = Robolectric.buildService(TransoService.class, intent).create();
        service.get().onBind(intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
        LoginService.getInstance().listen();
        LoginService.getInstance().login("13800000001", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeContext.getInstance().isRightDBSession()
                        && "u1001".equals(TransoContext.getInstance().getCurrentUserId());
            }
        });
    }

    @After
    public void stopBackend() throws Exception {
        LoginService.getInstance().stopListen();
        TransoContext.destroy();
        service.destroy();
        server.stop();
    }

    /** A screen of the app to start others from, for the calls that need an activity. */
    protected Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the app's navigator just started, created and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openStarted() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(started.getComponent() != null ? started.getComponent().getClassName()
                : started.resolveActivityInfo(app.getPackageManager(), 0).name);
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
