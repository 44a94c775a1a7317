package com.pelvovio.presentation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.app.RuntimeContext;
import com.dortera.transo.TransoContext;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The login, own, setting, search, nearby and feed screens of the app, on the common ground of PelvovioScreenTest. */
public abstract class MiscScreenTest extends PelvovioScreenTest {

    protected static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** Waits until a toast with the given text has shown. */
    protected static void waitForToast(final String shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(shown);
            }
        });
    }

    protected static void waitForFinish(final Activity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Logs u1001 out as the settings do, so the app runs anonymously as a new user's does. */
    protected void logOut() throws Exception {
        RuntimeContext.getInstance().logout(app, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "sys-anonymous".equals(TransoContext.getInstance().getCurrentUserId());
            }
        });
    }

    /** Whether the latest dialog shows the given text. */
    protected static boolean dialogShows(String shown) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), shown);
    }

    private static boolean shows(View view, String shown) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                return true;
            }
        }
        return false;
    }
}
