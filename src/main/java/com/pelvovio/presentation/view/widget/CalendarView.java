/*
 * Combines a row of weekday titles and a month grid from an inflated layout, and applies size
 * themes whose text sizes come from dimension resources. Callbacks from the month grid are passed
 * on to whatever listener was set with setListener, so callers never register on the month view
 * directly. The setters forward dates, events, themes and weekday titles to the inner views. The
 * two date setters also schedule a redraw.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norreren.calendar.component.MonthView;
import com.norreren.calendar.component.WeekView;
import com.norreren.calendar.entity.DateEvent;
import com.norreren.calendar.theme.DefaultDayTheme;
import com.norreren.calendar.theme.DefaultWeekTheme;
import com.norreren.calendar.theme.IDayTheme;
import com.norreren.calendar.theme.IWeekTheme;
import com.norreren.calendar.views.CalendarListener;
import com.pelvovio.R;

import java.util.Calendar;
import java.util.List;

/**
 * 包含星期栏和月份视图
 */
public class CalendarView extends LinearLayout {

    private WeekView mWeekView;
    private MonthView mMonthView;

    /**
     * Only the day text size comes from the app's dimension resource; the decor and description
     * sizes keep the default theme's values. getResources is called on this view each time the
     * theme asks for a size.
     */
    private IDayTheme mDayTheme = new DefaultDayTheme() {
        @Override
        public int sizeDay() {
            return getResources().getDimensionPixelOffset(R.dimen.SP_Day);
        }

        @Override
        public int sizeDecor() {
            return super.sizeDecor();
        }

        @Override
        public int sizeDesc() {
            return super.sizeDesc();
        }
    };

    /**
     * The weekday title size comes from the SP_WeekTitle dimension; getDimensionPixelOffset
     * truncates it to whole pixels.
     */
    private IWeekTheme mWeekTheme = new DefaultWeekTheme() {
        @Override
        public int sizeText() {
            return getResources().getDimensionPixelOffset(R.dimen.SP_WeekTitle);
        }
    };

    /**
     * This is the outer listener. It can be null or replaced at any time, because the relay checks
     * it on every callback.
     */
    private CalendarListener mListener;

    public CalendarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout must contain the WeekView and MonthView ids. Themes are applied right after
        // each lookup, so the first draw already uses them.
        LayoutInflater.from(context).inflate(R.layout.lt_calendar_view, this);
        mWeekView = (WeekView) findViewById(R.id.WeekView);
        mWeekView.setWeekTheme(mWeekTheme);
        mMonthView = (MonthView) findViewById(R.id.MonthView);
        mMonthView.setTheme(mDayTheme);
        // The relay listener is installed only once, here. A later setListener call just changes
        // its target, so nothing has to be registered again.
        mMonthView.setCalendarListener(new CalendarListener() {
            @Override
            public void onCalendarChange(int year, int month, int day) {
                if (mListener != null) {
                    mListener.onCalendarChange(year, month, day);
                }
            }

            @Override
            public void onCalendarClick(int year, int month, int day) {
                if (mListener != null) {
                    mListener.onCalendarClick(year, month, day);
                }
            }
        });

    }

    public void setClickDate(Calendar calendar) {
        mMonthView.setClickDate(calendar);
        // postInvalidate schedules a redraw of this container and can be called from a thread
        // other than the UI thread.
        postInvalidate();
    }

    public void setDate(Calendar calendar) {
        mMonthView.setDate(calendar);
        postInvalidate();
    }

    /**
     * Unlike the date setters, this one does not schedule a redraw itself.
     */
    public void setDateEvents(List<? extends DateEvent> eventsList) {
        mMonthView.setEventsList(eventsList);
    }

    /**
     * Replaces the resource-based day theme that init installed on the month view.
     */
    public void setDayTheme(IDayTheme theme) {
        mMonthView.setTheme(theme);
    }

    public void setListener(CalendarListener listener) {
        mListener = listener;
    }

    public void setWeekString(String[] weeks) {
        mWeekView.setWeekString(weeks);
    }

    public void setWeekTheme(IWeekTheme theme) {
        mWeekView.setWeekTheme(theme);
    }
}
