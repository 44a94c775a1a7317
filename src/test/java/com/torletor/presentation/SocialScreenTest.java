package com.torletor.presentation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelvovio.AppHost;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoOptions;
import com.dortera.transo.TransoService;
import com.pelvovio.stub.server.Store;
import com.pelvovio.stub.server.StubServer;
import com.torletor.SocialContext;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;
import com.torletor.data.LoginService;
import com.torletor.data.bean.user.User;
import com.torletor.location.LocationProvider;
import com.torletor.location.LocationService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The screens' common ground: the backend stand-in on 127.0.0.1, the TransoService bound as Android
 * binds it, the emoji set, the location service and the social session set up as the app's RuntimeContext sets them up, and u1001 (张伟) logged in.
 * A screen is opened from the intent that the app's navigator starts.
 */
public abstract class SocialScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    private TransoService service;
    private int logins;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition);
    }

    @Before
    public void startBackendAndLogin() throws Exception {
        int port = freePort();
        server = new StubServer("pelvovio", "stand-in", port, freePort(), Store.DEFAULT_DATA);
        seed(server.db);
        server.start();
        TransoContext.setOptions(TransoOptions.create().appKey("pelvovio").secretKey("stand-in").server("127.0.0.1")
                .port(port).useSecureChannel(false).extra("weiboIndexPath", server.httpBase() + "weibo/"));
        Intent intent = new Intent("com.dortera.transo.TransoService").putExtra("ip", "127.0.0.1")
                .putExtra("port", String.valueOf(port)).putExtra("platform", "pelvovio")
                .putExtra("secretkey", "stand-in").putExtra("securemode", "false")
                .putExtra("weiboIndexPath", server.httpBase() + "weibo/")
                .putExtra("ipLookupUrl", server.httpBase() + "iplookup/iplookup.php?format=json");
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        service.onBind(intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
        EmojiManager.install(new IosEmojiProvider());
        SocialContext.getInstance().setAppContext(app);
        LocationService.setup(app).setProvider(new LocationProvider(app));
        SocialContext.getInstance().setHook(new SocialContext.Hook() {
            public void exitLogin() {}
            public void exit() {}
            public void login() { SocialContext.getInstance().onLogin(false); }
            public void logout(Context context, boolean back) {}
            public void destroyActivities() {}
            public void registerActivity(Activity activity) {}
            public void unregisterActivity(Activity activity) {}
            public Activity getCurrentActivity() { return null; }
            public List<User> getGroups() { return null; }
        });
        LoginService.getInstance().setListener(new LoginService.LoginListener() {
            @Override
            public void onLoginStatusChanged(int status, Object value) {
                logins++;
            }
        });
        LoginService.getInstance().listen();
        LoginService.getInstance().login("13800000001", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logins > 0;
            }
        });
    }

    /** Rows a screen's test adds to the stand-in's data before u1001 logs in (and the app loads his relations). */
    protected void seed(Store db) {
    }

    @After
    public void stopBackend() throws Exception {
        LoginService.getInstance().stopListen();
        TransoContext.destroy();
        service.onDestroy();
        server.stop();
    }

    /** A screen of the app to start others from, for the calls that need an activity. */
    protected Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the app's navigator just started, created and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openStarted() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // a reply may start it a little later
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }
}
