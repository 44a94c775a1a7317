/*
 * Each test starts from a fresh XListView with three rows, auto-load on, and a listener that
 * counts refresh and load-more calls. The list is laid out 480 by 2000 pixels, tall enough for all
 * three rows. Load-more is triggered by telling the list directly that scrolling went idle, and
 * refresh by a synthetic downward drag. The tests check that a second trigger does nothing while a
 * load or refresh is running, and that the enable switches gate each trigger.
 */
package com.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView mList;
    /**
     * JUnit builds a new test instance for every test method, so both counters start at 0 in each
     * test.
     */
    private int mLoads;
    private int mRefreshes;

    @Before
    public void setUp() {
        mList = new XListView(RuntimeEnvironment.getApplication());
        mList.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mRefreshes++;
            }

            @Override
            public void onLoadMore() {
                mLoads++;
            }
        });
        mList.setAutoLoadEnable(true);
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 2000);
    }

    private void scrollToEnd() {
        // Calls the list's own scroll callback with the idle state, as the framework would when a
        // scroll stops. This stands for reaching the end because all rows already fit on screen.
        mList.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void reachingTheEndLoadsTheNextPageOncePerPage() {
        scrollToEnd();
        // The first page load has not been stopped, so this second end-of-list must not load
        // again.
        scrollToEnd();
        assertEquals(1, mLoads);
        // stopLoadMore ends the running load, which allows the next end-of-list to load.
        mList.stopLoadMore();
        scrollToEnd();
        assertEquals(2, mLoads);
    }

    @Test
    public void noMorePagesStopsLoadingEvenWhileALoadRuns() {
        scrollToEnd();
        // Switching load-more off while a load is still running must also block the next
        // end-of-list.
        mList.setPullLoadEnableStrictly(false);
        scrollToEnd();
        assertEquals(1, mLoads);
        // Turned on again (a refresh found more pages), the next end of list loads at once.
        mList.setPullLoadEnable(true);
        scrollToEnd();
        assertEquals(2, mLoads);
    }

    private void pullDown() {
        // Each drag goes from y 10 to y 400 in two moves, 390 pixels downward in total, and then
        // lifts.
        long t = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 400, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pullingDownRefreshesOnlyWhenEnabledAndNotRefreshing() {
        pullDown();
        // The first refresh is never stopped, so the second pull must not call onRefresh again.
        pullDown();
        assertEquals(1, mRefreshes);
        mList.stopRefresh();
        // After stopRefresh, pulling would be allowed again, but refresh is now disabled, so the
        // count must stay 1.
        mList.setPullRefreshEnable(false);
        pullDown();
        assertEquals(1, mRefreshes);
    }
}
