/*
 * Lays out an IndexBar of four letters at 40 by 400 pixels, drags a touch down it, and checks that
 * the listener hears each change of letter once, not every move.
 */
package com.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexBarTest {

    @Test
    public void slidingReportsEachNewLetterOnce() {
        final List<String> seen = new ArrayList<>();
        IndexBar bar = new IndexBar(RuntimeEnvironment.getApplication());
        bar.setLetters(Arrays.asList("A", "B", "C", "D"));
        bar.setOnLetterChangeListener(new IndexBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(int position, String letter) {
                seen.add(position + letter);
            }
        });
        // Measuring and laying out give the bar its height; the touch y values can only map to
        // letters once that height is known.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 400);

        long t = SystemClock.uptimeMillis();
        // The expected output fits 100 pixels per letter: y 10 and y 90 both fall on A at position
        // 0, so the first move reports nothing. y 250 falls on C at position 2.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 90, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 250, 0));
        // Lifting the touch at the same spot must not report C again.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 250, 0));

        assertEquals(Arrays.asList("0A", "2C"), seen);
    }
}
