package com.pelvovio.presentation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortera.transo.TransoContext;
import com.pelvovio.app.RuntimeContext;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The login, own, setting, search, nearby and feed screens of the app, on the common ground of PelvovioScreenTest. */
public abstract class MiscScreenTest extends PelvovioScreenTest {

    /** Lets the replies still on their way (the relations fetched after a login) arrive before the backend stops. */
    @After
    public void letRepliesArrive() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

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

    /** Whether the screen, laid out as its window would be, shows the given text. */
    protected static boolean screenShows(Activity screen, String shown) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        return shows(root, shown);
    }

    /** The items a list of the screen holds, headers and footers left out. */
    protected static java.util.List<Object> items(Activity screen, int id) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(id);
        java.util.List<Object> items = new java.util.ArrayList<Object>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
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
