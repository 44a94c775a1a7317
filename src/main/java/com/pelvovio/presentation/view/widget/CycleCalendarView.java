/*
 * A month calendar that can be swiped without end while using only three MonthView pages in a
 * ViewPager: the middle page is the current month, and the outer two hold the previous and next
 * months. When an outer page is selected, the new date is worked out, all three pages are re-dated
 * around it, and the pager jumps back to the middle without animation. The MonthView given to the
 * first onPageSelected call becomes the host, reporting through mMyListener. mMyListener updates
 * the year-month header and forwards events to the external CalendarListener.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norreren.calendar.component.MonthView;
import com.norreren.calendar.component.WeekView;
import com.norreren.calendar.entity.DateEvent;
import com.norreren.calendar.theme.DefaultDayTheme;
import com.norreren.calendar.theme.DefaultWeekTheme;
import com.norreren.calendar.theme.IDayTheme;
import com.norreren.calendar.theme.IWeekTheme;
import com.norreren.calendar.views.CalendarListener;
import com.pelvovio.R;
import com.pelvovio.presentation.utils.ConvertUtil;

import java.util.Calendar;
import java.util.List;

public class CycleCalendarView extends FrameLayout {
    /**
     * Index 1 is the middle page and 0 and 2 are its neighbours; the same three views are reused
     * for every month.
     */
    private MonthView[] mMonthViews = new MonthView[3];
    private WeekView mWeekView;
    private TextView mDateView;
    /**
     * Null until the first onPageSelected call; until then setClickDate and setDateEvents do
     * nothing.
     */
    private MonthView mHostView;
    private CalendarListener mListener;

    public CycleCalendarView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CycleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CycleCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CycleCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lt_cycle_calendar, this);
        mWeekView = (WeekView) findViewById(R.id.WeekView);
        mDateView = (TextView) findViewById(R.id.DateView);
        // mWeekTheme, mDayTheme and mMyListener are declared below, but field initializers run
        // before the constructor body calls init, so they are already set here.
        mWeekView.setWeekTheme(mWeekTheme);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);

        MonthView[] monthViews = mMonthViews;
        for (int i = 0; i < monthViews.length; i++) {
            // Inflated without a parent because CalendarAdapter adds and removes these views from
            // the pager itself.
            monthViews[i] = (MonthView) inflater.inflate(R.layout.lt_monthview, null);
            monthViews[i].setTheme(mDayTheme);
        }

        // The pages are dated before the adapter is attached, so all three already show the right
        // months when first instantiated.
        setDate(Calendar.getInstance());
        viewPager.setAdapter(new CalendarAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MonthView monthView = mMonthViews[position];
                // The body runs on the first selection, while mHostView is null, or when a page
                // other than the host is selected.
                if (monthView != mHostView || mHostView == null) {
                    if (mHostView == null) {
                        mHostView = monthView;
                        mHostView.setCalendarListener(mMyListener);
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, monthView.getSelYear());
                    calendar.set(Calendar.MONTH, monthView.getSelMonth());
                    // Combines the shown page's year and month with the host's clicked day,
                    // clamped to the month length; for example, day 31 moving into a 30-day month
                    // becomes 30.
                    int day = mHostView.getClickDay(), maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, day > maxDay ? maxDay : day);
                    // The header and the external listener are told about the new date before the
                    // pages are re-dated.
                    mMyListener.onCalendarChange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE));

                    Log.i("Calendar", ConvertUtil.convertFullTime(calendar.getTimeInMillis()));

                    // On the first call the host is the selected page, so the pages keep their
                    // dates.
                    if (monthView != mHostView) {
                        setSelectDate(calendar);
                    }
                    // Returns to the middle page without animation. When the host is the middle
                    // page, the onPageSelected(1) this triggers fails the check above and changes
                    // nothing.
                    viewPager.setCurrentItem(1, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(1);
    }

    /**
     * Works like setDate, but the middle page gets setClickDate so the day is marked. A copy is
     * used so the caller's Calendar is left unchanged. For a date in March, page 0 shows February
     * and page 2 shows April, and both have their click day cleared to -1.
     */
    private void setSelectDate(Calendar calendar) {
        final Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(calendar.getTimeInMillis());
        mMonthViews[1].setClickDate(dateCal);

        dateCal.add(Calendar.MONTH, -1);
        mMonthViews[0].setDate(dateCal);

        mMonthViews[0].setClickDay(-1);
        mMonthViews[0].postInvalidate();

        // Plus two because dateCal has already been moved one month back.
        dateCal.add(Calendar.MONTH, 2);
        mMonthViews[2].setDate(dateCal);

        mMonthViews[2].setClickDay(-1);
        mMonthViews[2].postInvalidate();
    }

    /**
     * Only the host page is updated, and only once it exists.
     */
    public void setClickDate(Calendar calendar) {
        if (mHostView != null) {
            mHostView.setClickDate(calendar);
        }
    }

    /**
     * Works on a copy of the caller's Calendar. It re-dates the middle page and its two neighbours
     * and clears the click day on both neighbours.
     */
    public void setDate(Calendar calendar) {
        final Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(calendar.getTimeInMillis());
        mMonthViews[1].setDate(dateCal);

        dateCal.add(Calendar.MONTH, -1);
        mMonthViews[0].setDate(dateCal);

        mMonthViews[0].setClickDay(-1);
        mMonthViews[0].postInvalidate();

        dateCal.add(Calendar.MONTH, 2);
        mMonthViews[2].setDate(dateCal);

        mMonthViews[2].setClickDay(-1);
        mMonthViews[2].postInvalidate();
    }

    public void setDateEvents(List<? extends DateEvent> events) {
        if (mHostView != null) {
            mHostView.setEventsList(events);
        }
    }

    public void setListener(CalendarListener listener) {
        mListener = listener;
    }

    public void setWeekString(String[] weekString) {
        mWeekView.setWeekString(weekString);
    }

    private CalendarListener mMyListener = new CalendarListener() {
        @Override
        public void onCalendarChange(int year, int month, int day) {
            // Calendar months are zero-based, so month + 1 is shown; month 0 appears as 1月.
            mDateView.setText(year + "年" + (month + 1) + "月");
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
    };

    /**
     * Always three pages. Each page's object is its own MonthView, so isViewFromObject is an
     * identity check.
     */
    private class CalendarAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mMonthViews.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the pager but stays in mMonthViews, so instantiateItem can add the
            // same instance back.
            container.removeView(mMonthViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView monthView = mMonthViews[position];
            container.addView(monthView);
            return monthView;
        }
    }

    private IDayTheme mDayTheme = new DefaultDayTheme() {
        @Override
        public int colorMonthView() {
            // Resources are read each time the theme is asked, not when the field is initialised.
            return getResources().getColor(R.color.CalendarBG);
        }

        @Override
        public int sizeDay() {
            return getResources().getDimensionPixelOffset(R.dimen.SP_Day);
        }

        @Override
        public int sizeDesc() {
            return super.sizeDesc();
        }

        @Override
        public int sizeDecor() {
            return super.sizeDecor();
        }
    };

    private IWeekTheme mWeekTheme = new DefaultWeekTheme() {
        @Override
        public int colorWeekView() {
            return getResources().getColor(R.color.CalendarBG);
        }

        @Override
        public int sizeText() {
            return getResources().getDimensionPixelOffset(R.dimen.SP_WeekTitle);
        }
    };
}
