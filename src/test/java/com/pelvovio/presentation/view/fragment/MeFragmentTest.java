package com.pelvovio.presentation.view.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.own.AchievementActivity;
import com.pelvovio.presentation.view.activity.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends MiscScreenTest {

    @Test
    public void theMeTabShowsMyCardAndOpensAchievementsAndSettings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(4).performClick();
        waitFor(() -> screenShows(home, "张伟"));
        View me = home.getCurrentFragment().getView();
        shadowOf(app).clearNextStartedActivities();
        me.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.achievement).performClick();
        AchievementActivity achievements = openStarted();
        waitFor(() -> screenShows(achievements, "最远距离"));
    }
}
