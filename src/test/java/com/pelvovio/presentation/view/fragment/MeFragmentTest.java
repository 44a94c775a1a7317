/*
 * Tests of the 我 tab on the home screen: its card, the settings screen with its labelled rows, the
 * achievements list, and the mark a new follower leaves on the tab. Each test builds HomeActivity,
 * selects bottom-bar index 4 and waits until the card shows the user's name before acting. A
 * second client signed in on the configured port drives the follow.
 */
package com.pelvovio.presentation.view.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.dortera.transo.TransoContext;
import com.pelvovio.OtherUser;
import com.pelvovio.R;
import com.pelvovio.data.bean.others.Achievement;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.own.AchievementActivity;
import com.pelvovio.presentation.view.activity.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.telnevan.model.HZHMap;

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
        // Clears starts queued by the home screen, so openStarted gets SettingActivity.
        shadowOf(app).clearNextStartedActivities();
        me.findViewById(R.id.setting).performClick();
        SettingActivity setting = openStarted();
        for (String row : new String[] {"账号与密码", "新消息通知", "隐私", "关于我们", "退出登录"}) {
            // Each row label doubles as the assertion message, so a failure names the missing row.
            assertTrue(row, screenShows(setting, row));
        }
        me.findViewById(R.id.achievement).performClick();
        AchievementActivity achievements = openStarted();
        // Polled because the records load after the screen opens.
        waitFor(() -> screenShows(achievements, "最远跑动") && screenShows(achievements, "最高速度") && screenShows(achievements, "最长冲刺"));
        assertTrue(screenShows(achievements, "km") && screenShows(achievements, "m/s"));
        // Every achievement item must carry a non-zero image resource and a non-empty converted
        // value.
        for (Object a : items(achievements, R.id.achieve_listView)) {
            assertTrue(((Achievement) a).getImageRes() != 0 && !((Achievement) a).convertValue().isEmpty());
        }
    }

    /** Another user follows me from their device: the backend's relation push marks 新粉丝 on my 我 tab. */
    @Test
    public void aNewFollowerMarksTheMeTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(4).performClick();
        waitFor(() -> screenShows(home, "张伟"));
        View tips = home.getCurrentFragment().getView().findViewById(R.id.TipsView);
        // The second client signs in as another user on the port from the global options.
        OtherUser li = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "13800000002", "123456");
        li.request(0x3070001, "followUser", new HZHMap().put("userId", "u1001"));
        // TipsView becomes visible once the follow's push reaches the app; the second client is
        // closed only after that.
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        li.close();
    }
}
