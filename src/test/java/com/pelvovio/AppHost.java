package com.pelvovio;

import java.io.IOException;
import java.io.FileWriter;
import java.io.FileOutputStream;
import java.io.File;
import com.dortera.transo.util.FileUtil;
import android.util.Base64;
import android.graphics.Bitmap;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoOptions;
import com.pelvovio.stub.server.Store;
import com.pelvovio.stub.server.StubServer;
import com.telnevan.Options;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in on 127.0.0.1 (see {@link #AppHost}), then only what Android does for the app under
 * Robolectric: the Application made from the manifest, bindService answered with the binder of the TransoService
 * that the manifest declares, the launcher and then each activity the app starts made and shown, the main looper run
 * while network replies arrive. A rule of tests with {@code @LazyApplication(LazyLoad.ON)}, so the app starts in
 * {@link #boot}.
 */
public class AppHost extends ExternalResource {
    public StubServer server;
    public Application app;
    public Activity current;

    private final boolean configPorts;

    /** @param configPorts the stand-in on the ports of config.hzh, else on free ones given to the app as SDK options */
    public AppHost(boolean configPorts) {
        this.configPorts = configPorts;
    }

    @Override
    protected void before() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        Options o = Options.open(new FileInputStream("src/main/assets/config.hzh"));
        int port = configPorts ? o.getInt("port", 0) : freePort();
        server = new StubServer(o.getValue("platform"), o.getValue("secretkey"), port,
                configPorts ? new URL(o.getValue("weiboIndexPath")).getPort() : freePort(), Store.DEFAULT_DATA);
        server.start();
        if (!configPorts) {
            // the SDK's own options over those of config.hzh
            String files = server.httpBase();
            TransoContext.setOptions(TransoOptions.create().port(port).extra("weiboIndexPath", files + "weibo/")
                    .extra("qiniuUpHost", files.substring(7, files.length() - 1)).extra("qiniuUrlPrefix", files + "files/")
                    .extra("ipLookupUrl", files + "iplookup/iplookup.php?format=json"));
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The Application from the manifest (its onCreate runs now); the storage permission granted as the user would. */
    public Application boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app started the TransoService as well as binding it, so Android keeps it running when the app unbinds
        // (TransoContext moves to the service side on bind); Robolectric ends a service at its last unbind, so the
        // host holds a binding of its own.
        app.bindService(new Intent("com.dortera.transo.TransoService").setPackage(app.getPackageName()),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        // The service connects to the backend while the process starts; the launcher is opened once it is up.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
        return app;
    }

    /** Opens the launcher activity that the manifest names. */
    public Activity launch() {
        return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity show(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.resolveActivityInfo(app.getPackageManager(), 0).name).asSubclass(Activity.class);
            return current = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the looper until the app starts an activity, then shows it (20 s at most). */
    public Activity next() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        return show(next[0]);
    }

    /** Shows each activity that the app starts until one of the class is shown. */
    public <T extends Activity> T follow(Class<T> cls) throws Exception {
        while (!cls.isInstance(current)) {
            next();
        }
        return cls.cast(current);
    }

    /** Idles the main looper until the condition gives a value other than null or false, and returns it. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The texts that a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app's Qiniu helpers at the stand-in's upload service, through the settings file that the app reads. */
    public static void uploadTo(Context app, String httpBase) throws IOException {
        String policy = Base64.encodeToString("{\"scope\":\"pelvovio\",\"deadline\":4102444800}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        FileWriter settings = new FileWriter(new File(FileUtil.getDataFileDir(app, "configs"), "config.hzh"));
        settings.write("qiniuUpHost=" + httpBase.substring("http://".length()) + "upload\nqiniuUrlPrefix=" + httpBase
                + "files/\nqiniuToken=stand-in:stand-in:" + policy + "\n");
        settings.close();
    }

    /** A small picture in the app's cache, as the gallery hands one over. */
    public static File picture(Context app, String name) throws IOException {
        File picture = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }
}
