/*
 * Robolectric tests of the circle month view for March 2024, driven through real touch dispatch
 * and drawing. setUp lays the view out at 700 by 600, so each of the 7 by 6 cells is 100 px and a
 * tap's column and row come from dividing its x and y by 100. The listener keeps the last reported
 * day in mClick. The last test builds its own view to record which days drawDecor receives with an
 * event.
 */
package com.norreren.calendar.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norreren.calendar.entity.DateEvent;
import com.norreren.calendar.views.CalendarListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {
    private CircleMonthView mView;
    /**
     * Year, Calendar month (0-based) and day of the last click. JUnit makes a fresh instance for
     * each test, so every test starts with null.
     */
    private int[] mClick;

    @Before
    public void setUp() {
        mView = new CircleMonthView(RuntimeEnvironment.getApplication(), null);
        mView.setCalendarListener(new CalendarListener() {
            @Override
            public void onCalendarClick(int year, int month, int day) {
                mClick = new int[]{year, month, day};
            }

            @Override
            public void onCalendarChange(int year, int month, int day) {
            }
        });
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 15);
        mView.setDate(march);
        // 7 columns of 100px, 6 rows of 100px.
        mView.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, 700, 600);
    }

    /**
     * Sends a DOWN and then an UP 50 ms later at the same point, through dispatchTouchEvent as a
     * finger would.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingADaySelectsIt() {
        // 1 March 2024 is a Friday: column 5 of the first row (Sunday first).
        tap(550, 50);
        // x 550 gives column 5 and y 50 gives row 0, which is the Friday cell of 1 March.
        assertArrayEquals(new int[]{2024, Calendar.MARCH, 1}, mClick);
        // Column 0 of row 1 is the first Sunday after 1 March, so 3 March.
        tap(50, 150);
        assertArrayEquals(new int[]{2024, Calendar.MARCH, 3}, mClick);
        assertEquals(3, mView.getClickDay());
    }

    @Test
    public void cellsOutsideTheMonthAreNotDays() {
        tap(50, 50);       // Sunday 25 February
        tap(150, 550);     // row 6 is past 31 March
        // Row 6, column 1 is 1 April, because 31 March is that row's Sunday. Like the 25 February
        // cell, it must not reach the listener.
        assertEquals(null, mClick);
    }

    @Test
    public void setClickDateMovesToItsMonthAndReportsTheDay() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.APRIL, 30);
        // The date lies outside the shown month, so the view is expected to switch to April and
        // report the day as if it had been tapped.
        mView.setClickDate(day);
        assertArrayEquals(new int[]{2024, Calendar.APRIL, 30}, mClick);
        assertEquals(Calendar.APRIL, mView.getSelMonth());
        assertEquals(30, mView.getClickDay());
    }

    @Test
    public void eventsMarkTheirDayWithCalendarMonths() {
        // As the team schedule builds them: month from Calendar.MONTH.
        final List<Integer> marked = new ArrayList<>();
        MonthView view = new CircleMonthView(RuntimeEnvironment.getApplication(), null) {
            @Override
            protected void drawDecor(Canvas canvas, int column, int row, int year, int month, int day, boolean isCurrMonth, DateEvent event) {
                if (event != null) {
                    marked.add(day);
                }
            }
        };
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 1);
        view.setDate(march);
        view.setEventsList(Arrays.asList(new DateEvent(2024, Calendar.MARCH, 10),
                new DateEvent(2024, Calendar.APRIL, 11)));
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 600);
        view.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        // Only 10 may be marked because the events carry Calendar months (MARCH is 2). Read as
        // 1-based months, the April entry would land on 11 March and the March one in February.
        assertEquals(Arrays.asList(10), marked);
    }
}
