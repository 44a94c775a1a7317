/*
 * Three date triples coexist. curr holds today and is set once. sel holds the shown month and its
 * selected day. click holds the last tapped day. onSizeChanged derives the cell sizes that dayAt
 * and the subclasses' drawing use. onTouchEvent treats a press and release within the touch slop
 * as a tap. The constructor calls createTheme, and onDraw uses theme without a null check, so a
 * subclass must set theme there or through setTheme before the first draw.
 */
package com.norreren.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norreren.calendar.entity.DateEvent;
import com.norreren.calendar.theme.IDayTheme;
import com.norreren.calendar.views.CalendarListener;

import java.util.Calendar;
import java.util.List;

/**
 * One month as a 7-column grid (Sunday first, 6 rows). Subclasses draw each day through
 * drawBG, drawDecor, drawRest and drawText, and the grid through drawLines. Tapping a day of the
 * month makes it the clicked day and reports it to the CalendarListener. Months count from 0 as
 * in java.util.Calendar, also in the events list.
 */
public abstract class MonthView extends View {
    /**
     * Six rows always fit: the first day lands in column 6 at most, and 6 + 31 = 37 cells, fewer
     * than the grid's 42.
     */
    private static final int ROWS = 6;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected IDayTheme theme;
    /**
     * columnSize and rowSize stay 0 until the first layout; dayAt refuses to map points until
     * then.
     */
    protected float columnSize;
    protected float rowSize;

    protected int selYear;
    protected int selMonth;
    protected int selDay;
    protected int currYear;
    protected int currMonth;
    protected int currDay;
    protected int clickYear;
    protected int clickMonth;
    protected int clickDay;

    /**
     * Searched linearly for each drawn day, and the first match wins.
     */
    protected List<? extends DateEvent> mEventsList;

    private CalendarListener mListener;
    /**
     * The largest movement, in pixels, that still counts as a tap.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Calendar today = Calendar.getInstance();
        // All three triples start at today's date.
        currYear = selYear = clickYear = today.get(Calendar.YEAR);
        currMonth = selMonth = clickMonth = today.get(Calendar.MONTH);
        currDay = selDay = clickDay = today.get(Calendar.DAY_OF_MONTH);
        createTheme();
    }

    protected abstract void createTheme();

    protected abstract void drawBG(Canvas canvas, int column, int row, int year, int month, int day, boolean isCurrMonth, DateEvent event);

    protected abstract void drawDecor(Canvas canvas, int column, int row, int year, int month, int day, boolean isCurrMonth, DateEvent event);

    protected abstract void drawLines(Canvas canvas, int lineCount);

    protected abstract void drawRest(Canvas canvas, int column, int row, int year, int month, int day, boolean isCurrMonth);

    protected abstract void drawText(Canvas canvas, int column, int row, int year, int month, int day, boolean isCurrMonth, DateEvent event);

    public void setTheme(IDayTheme theme) {
        this.theme = theme;
        invalidate();
    }

    public void setCalendarListener(CalendarListener listener) {
        mListener = listener;
    }

    /**
     * Shows the calendar's month with its day selected; the clicked day is left as it was.
     */
    public void setDate(Calendar calendar) {
        selYear = calendar.get(Calendar.YEAR);
        selMonth = calendar.get(Calendar.MONTH);
        selDay = calendar.get(Calendar.DAY_OF_MONTH);
        invalidate();
    }

    /**
     * Shows the calendar's month, makes its day the clicked day and reports the click.
     */
    public void setClickDate(Calendar calendar) {
        // The clicked day is copied from the selection that setDate just made, so both point at
        // the calendar's date.
        setDate(calendar);
        clickYear = selYear;
        clickMonth = selMonth;
        clickDay = selDay;
        if (mListener != null) {
            mListener.onCalendarClick(clickYear, clickMonth, clickDay);
        }
    }

    /**
     * Sets the clicked (and selected) day in the shown month; -1 clears it.
     */
    public void setClickDay(int day) {
        // This does not redraw; the caller must call invalidate. Passing -1 sets both selDay and
        // clickDay to -1.
        clickYear = selYear;
        clickMonth = selMonth;
        clickDay = day;
        selDay = day;
    }

    public void setEventsList(List<? extends DateEvent> eventsList) {
        mEventsList = eventsList;
        invalidate();
    }

    public int getSelYear() {
        return selYear;
    }

    public int getSelMonth() {
        return selMonth;
    }

    public int getClickDay() {
        return clickDay;
    }

    /** Column of the month's first day, 0 for Sunday. */
    private int firstColumn() {
        // clear() drops the current time and date, so only the year, the month and day 1 count.
        // Calendar.SUNDAY is 1, so Sunday gives 0 and Saturday gives 6.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selYear, selMonth, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selYear, selMonth, 1);
        // getActualMaximum gives that month's real length, for example 29 for February 2024.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private DateEvent findEvent(int day) {
        List<? extends DateEvent> events = mEventsList;
        if (events != null) {
            for (DateEvent event : events) {
                // The event's month is compared with selMonth, so it uses the same 0-based
                // numbering.
                if (event.year == selYear && event.month == selMonth && event.day == day) {
                    return event;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Square cells when the height is free.
            height = width / 7 * ROWS;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 700×600 view gives cells of 100×100.
        columnSize = w / 7f;
        rowSize = h / (float) ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(theme.colorMonthView());
        int first = firstColumn();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            // Day to cell: with first=3 (Wednesday), day 1 is index 3, column 3, row 0, and day 5
            // is index 7, column 0, row 1. Only days of the shown month are drawn, so isCurrMonth
            // is always true here.
            int index = first + day - 1;
            int column = index % 7;
            int row = index / 7;
            DateEvent event = findEvent(day);
            drawBG(canvas, column, row, selYear, selMonth, day, true, event);
            drawDecor(canvas, column, row, selYear, selMonth, day, true, event);
            drawRest(canvas, column, row, selYear, selMonth, day, true);
            drawText(canvas, column, row, selYear, selMonth, day, true, event);
        }
        // The number of rows in use, rounded up. First=3 and 31 days give (3+31+6)/7 = 5. First=6
        // and 31 days give 6. First=0 and 28 days give 4.
        drawLines(canvas, (first + days + 6) / 7);
    }

    /**
     * The day of the shown month at the point, or -1 outside the month's days.
     */
    protected int dayAt(float x, float y) {
        if (columnSize <= 0 || rowSize <= 0) {
            return -1;
        }
        int column = (int) (x / columnSize);
        int row = (int) (y / rowSize);
        if (column < 0 || column > 6 || row < 0 || row >= ROWS) {
            return -1;
        }
        // The inverse of onDraw's mapping: column 3, row 0 with first=3 gives 0*7 + 3 - 3 + 1 = 1.
        int day = row * 7 + column - firstColumn() + 1;
        // Blank cells before day 1 and after the last day give -1.
        return day >= 1 && day <= daysInMonth() ? day : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on ACTION_DOWN is what makes the view receive the matching
                // ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Both axes must stay within the slop. A larger move counts as a drag and selects
                // nothing.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    int day = dayAt(event.getX(), event.getY());
                    if (day > 0) {
                        // setClickDay moves the selection to the tapped day, and invalidate then
                        // redraws, since setClickDay does not.
                        setClickDay(day);
                        invalidate();
                        if (mListener != null) {
                            mListener.onCalendarClick(selYear, selMonth, day);
                        }
                    }
                }
                return true;
        }
        // Moves, cancels and other actions go to View's default handling.
        return super.onTouchEvent(event);
    }
}
