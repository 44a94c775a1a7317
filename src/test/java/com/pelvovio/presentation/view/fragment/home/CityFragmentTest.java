/*
 * Drives the home screen under Robolectric. It opens the first bottom-bar tab and taps the city
 * title, then checks that the region picker is started. It hands back a city result and expects
 * both the app's runtime region and the screen text to change to that city. A later tap on the
 * judge item must start the judge screen. It relies on MiscScreenTest for app, waitFor and
 * screenShows.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.branebex.RegionManager;
import com.branebex.SelectRegionActivity;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.nearby.JudgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityFragmentTest extends MiscScreenTest {

    @Test
    public void aCityChosenOnTheCityTabBecomesTheAppsRegion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(0).performClick();
        View city = home.getCurrentFragment().getView();
        // Clears the intents queued while the home screen was set up, so getNextStartedActivity
        // below returns the one started by the title click.
        shadowOf(app).clearNextStartedActivities();
        city.findViewById(R.id.Item_Title).performClick();
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectRegionActivity.class.getName(), choose.getComponent().getClassName());
        // Delivers a RESULT_OK reply as if the picker had returned. The city extra is the object
        // RegionManager's searchCity finds, not a hand-built one.
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("city", RegionManager.getInstance().searchCity("深圳")));
        assertEquals("深圳", RuntimeContext.getInstance().getRegion().cityName);
        // The region is already set, but the visible text may update later, so waitFor polls until
        // the screen shows the name.
        waitFor(() -> screenShows(home, "深圳"));

        city.findViewById(R.id.JudgeItem).performClick();
        assertEquals(JudgeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
