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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends MiscScreenTest {

    @Test
    public void theMeTabShowsMyCardAndOpensAchievementsAndTheLabelledSettings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(4).performClick();
        waitFor(() -> screenShows(home, "张伟"));
        View me = home.getCurrentFragment().getView();
        shadowOf(app).clearNextStartedActivities();
        me.findViewById(R.id.setting).performClick();
        SettingActivity setting = openStarted();
        for (String row : new String[] {"账号与密码", "新消息通知", "隐私", "关于我们", "退出登录"}) {
            assertTrue(row, screenShows(setting, row));
        }
        me.findViewById(R.id.achievement).performClick();
        AchievementActivity achievements = openStarted();
        waitFor(() -> screenShows(achievements, "最远距离"));
    }
}
