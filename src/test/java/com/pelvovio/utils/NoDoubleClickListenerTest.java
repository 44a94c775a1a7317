/*
 * Checks that a NoDoubleClickListener passes on a first click and drops an immediate second one.
 * After a sleep of MIN_CLICK_DELAY_TIME milliseconds, it passes on clicks again.
 */
package com.pelvovio.utils;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoDoubleClickListenerTest {

    @Test
    public void aClickIsPassedOnAndASecondWithinTheDelayIsNot() throws Exception {
        // A one-element array lets the anonymous listener increment a counter that the test then
        // reads.
        final int[] clicks = new int[1];
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        });
        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);
        // Sleeping exactly the delay must be enough for the third click to count, so a gap equal
        // to the delay is accepted.
        Thread.sleep(NoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
