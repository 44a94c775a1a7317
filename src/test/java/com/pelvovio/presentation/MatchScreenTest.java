package com.pelvovio.presentation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.misc.DataRefreshHelper;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.SocialScreenTest;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The app's match screens against the backend stand-in: the app's own Application has started, u1001 (张伟) is
 * logged in, and the app's RuntimeContext takes the login as on a device (its user database, its preferences);
 * the city chosen is 北京, where the stand-in's teams and sites are.
 */
public abstract class MatchScreenTest extends SocialScreenTest {

    /** The host binds the app's declared TransoService when the Application binds it at start, as Android does. */
    @BeforeClass
    public static void bindDeclaredServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void appTakesTheLogin() {
        SocialContext.getInstance().setHook(RuntimeContext.getInstance());
        RuntimeContext.getInstance().login();
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
    }

    /** The items of the lists a screen shows (its fragments' included), once one list holds at least n. */
    protected Adapter listOf(Activity screen, int n) throws Exception {
        return listOf(screen, n, Object.class);
    }

    /** The same, for a list of items of the given type. */
    protected Adapter listOf(final Activity screen, final int n, final Class<?> type) throws Exception {
        final Adapter[] found = new Adapter[1];
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                found[0] = find(screen.getWindow().getDecorView(), n, type);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static Adapter find(View v, int n, Class<?> type) {
        Adapter a = v instanceof AdapterView ? ((AdapterView<?>) v).getAdapter() : null;
        a = a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
        if (a != null && a.getCount() >= n && type.isInstance(a.getItem(0))) {
            return a;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            a = find(((ViewGroup) v).getChildAt(i), n, type);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /** Waits until the screen shows a text view with this text. */
    protected void waitForText(final Activity screen, final String text) throws Exception {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shows(screen.getWindow().getDecorView(), text);
            }
        });
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The sync the app runs after login: u1001's teams become "my teams" and their games are kept on the device. */
    protected void syncMyTeams() throws Exception {
        final java.util.List<Integer> done = new java.util.ArrayList<Integer>();
        AppEventHub.getInstance().register(new EventHandler() {
            public int handle(Event event) {
                done.add(event.Type);
                return 0;
            }
        }, 20006, 20007);
        DataRefreshHelper.getInstance().refreshAll();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return TeamMatchHelper.hasTeam() && !done.isEmpty();
            }
        });
    }
}
