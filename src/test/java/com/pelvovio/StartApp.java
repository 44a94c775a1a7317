package com.pelvovio;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.transo.TransoContext;
import com.pelvovio.presentation.view.activity.GuideActivity;
import com.pelvovio.presentation.view.activity.HomeActivity;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the backend stand-in, then the app booted under Robolectric from its manifest
 * (Application, then the launcher), Splash's anonymous login to Home, what each screen and home tab shows, then 设置 from the 我的 tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    @Rule
    public final AppHost host = new AppHost(true);

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the app's own stack traces go to a log file, as on a device to logcat
        System.setErr(new PrintStream(new FileOutputStream("target/start-app.log"), true));
        System.out.println("(the app's log: target/start-app.log)");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void print(String what, View view) {
        System.out.println(what + "\n    " + AppHost.texts(view));
    }

    private static void print(Activity a) {
        print("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"", a.getWindow().getDecorView());
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in started (files at " + host.server.httpBase() + ")");
        host.boot();
        System.out.println("Application " + host.app.getClass().getName() + " created");
        for (Activity a = host.launch(); !(a instanceof HomeActivity); a = host.next()) {
            print(a);
            if (a instanceof GuideActivity) {
                System.out.println("   (the new version's guide: tapping its skip button)");
                a.findViewById(R.id.SkipBTN).performClick();
            }
        }
        HomeActivity home = (HomeActivity) host.current;
        System.out.println("== HomeActivity, logged in as " + TransoContext.getInstance().getCurrentUserId());
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.BottomBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
            // the tab's first replies arrive while the user looks at it
            for (int t = 0; t < 25; t++) {
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Fragment tab = home.getCurrentFragment();
            print("-- tab " + AppHost.texts(bar.getChildAt(i)) + ": " + tab.getClass().getSimpleName(), tab.getView());
        }
        // the 我的 tab's 设置, tapped as a user would
        home.getCurrentFragment().getView().findViewById(R.id.setting).performClick();
        print(host.next());
    }
}
