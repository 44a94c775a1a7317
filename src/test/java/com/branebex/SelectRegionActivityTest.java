/*
 * Runs the region picker round trip from the home screen under Robolectric, whose activities
 * neither start one another nor pass results back on their own. openPicker clicks the city tab's
 * title, captures the intent HomeActivity started and builds SelectRegionActivity from it; answer
 * checks that the picker finished with RESULT_OK and delivers its result intent to HomeActivity
 * through receiveResult. The test picks twice, once by clicking a city's text and once from a list
 * row, and checks the runtime region and the recent cities each time.
 */
package com.branebex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branebex.adapter.CityRecyclerAdapter;
import com.branebex.bean.City;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectRegionActivityTest extends MiscScreenTest {

    /** The region picker as the city tab's title opens it, laid out. */
    private SelectRegionActivity openPicker(HomeActivity home, View city, Intent[] asked) {
        // Cleared first so getNextStartedActivity returns the intent from this click, not one left
        // by an earlier start such as the first pick's.
        shadowOf(home).clearNextStartedActivities();
        city.findViewById(R.id.Item_Title).performClick();
        asked[0] = shadowOf(home).getNextStartedActivity();
        // The captured intent goes out through the asked array because the caller later passes it
        // to answer for receiveResult.
        SelectRegionActivity picker = Robolectric.buildActivity(SelectRegionActivity.class, asked[0]).setup().get();
        screenShows(picker, "");
        return picker;
    }

    /** Hands the picker's result back to the city tab, as Android does when the picker finishes. */
    private static String answer(HomeActivity home, SelectRegionActivity picker, Intent asked) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return ((City) shadowOf(picker).getResultIntent().getParcelableExtra("city")).name;
    }

    @Test
    public void aHotCityAndThenAListedCityBecomeTheCityTabsRegion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(0).performClick();
        View city = home.getCurrentFragment().getView();
        Intent[] asked = new Intent[1];

        SelectRegionActivity picker = openPicker(home, city, asked);
        clickText(picker, "上海", 0);
        assertEquals("上海", answer(home, picker, asked[0]));
        assertEquals("上海", RuntimeContext.getInstance().getRegion().cityName);
        // waitFor polls because the tab's text need not have changed yet when receiveResult
        // returns.
        waitFor(() -> screenShows(home, "上海"));

        picker = openPicker(home, city, asked);
        // The first pick now heads the recent cities.
        assertEquals("上海", RegionManager.getInstance().getRegionDB().getRecentCities().get(0));
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler);
        String first = ((CityRecyclerAdapter) list.getAdapter()).getItem(0).name;
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.region_name).performClick();
        assertEquals(first, answer(home, picker, asked[0]));
        assertEquals(first, RuntimeContext.getInstance().getRegion().cityName);
    }
}
