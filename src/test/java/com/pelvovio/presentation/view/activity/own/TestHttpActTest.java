/*
 * Starts the debug screen TestHttpAct from a bare activity on a plain Application, checks that its
 * test button and its 创建 text are shown, then drags its RefalshScrollView down twice. pull sends a
 * down event, ten moves in equal steps and an up event at the full travel. A pull by exactly the
 * header height must raise no toast, and one twice as far must show 更新啦.
 */
package com.pelvovio.presentation.view.activity.own;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.view.widget.RefalshScrollView;
import com.torletor.SocialContext;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screen needs no backend: it runs on a plain Application that holds the app context its toasts use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestHttpActTest {

    /** Pulls the view down from y 10 by the given travel and lets go. */
    private static void pull(View view, float travel) {
        long t = SystemClock.uptimeMillis();
        // Events are 10 ms apart counting from the down time, and the up comes 20 ms after the
        // last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // travel * i / 10 moves in even steps: with travel 150, the pointer reaches y 25, 40
            // and so on up to 160.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + travel * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 10 + travel, 0));
    }

    @Test
    public void theScreenShowsAndAPullPastTheHeaderRefreshes() {
        Application app = RuntimeEnvironment.getApplication();
        SocialContext.getInstance().setAppContext(app);
        TestHttpAct.startActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Intent started = shadowOf(app).getNextStartedActivity();
        // visible() attaches the window, which isShown needs before it can return true for the
        // screen's views.
        TestHttpAct screen = Robolectric.buildActivity(TestHttpAct.class, started).setup().visible().get();
        RefalshScrollView scroll = (RefalshScrollView) screen.findViewById(R.id.reflash);
        ArrayList<View> create = new ArrayList<View>();
        scroll.findViewsWithText(create, "创建", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(screen.findViewById(R.id.test_btn).isShown() && create.get(0).isShown());

        // The header is as tall as its content plus its paddings; a pull moves it by travel / 1.8.
        int header = (int) screen.getResources().getDimension(R.dimen.refresh_hei) + 50;
        // At travel / 1.8 a pull by the header height moves the header only about 0.56 of it, so
        // nothing refreshes; twice that moves it about 1.11 header heights, e.g. 167 for a 150
        // header, past the header.
        pull(scroll, header);
        assertNull(ShadowToast.getTextOfLatestToast());
        pull(scroll, header * 2);
        assertEquals("更新啦", ShadowToast.getTextOfLatestToast());
    }
}
