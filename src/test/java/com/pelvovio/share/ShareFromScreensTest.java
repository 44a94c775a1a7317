package com.pelvovio.share;

import android.widget.GridView;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.match.MatchDetailActivity;
import com.pelvovio.presentation.view.activity.team.TeamDetailActivityNew;
import com.torletor.presentation.view.widget.ShareProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing from the match and team screens goes to the platform tapped in the share dialog (ShareSDK's stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ShareFromScreensTest extends MiscScreenTest {

    private static void tapPlatform(String id) {
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            if (id.equals(((ShareProvider.SharePlatform) platforms.getAdapter().getItem(i)).Id)) {
                platforms.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void aMatchSharedToWeiboShowsTheRefusalOfTheShareStandIn() throws Exception {
        PBNavigator.getInstance().goMatchDetail(caller(), "9101");
        MatchDetailActivity screen = openStarted();
        waitFor(() -> screen.findViewById(R.id.IV_SubRight).isShown() && screenShows(screen, "2:1"));
        screen.findViewById(R.id.IV_SubRight).performClick();
        tapPlatform("SINA");
        waitForToast("分享错误");
    }

    @Test
    public void aTeamSharedToQQAsksForQQAndToWeiboShowsTheRefusal() throws Exception {
        TeamDetailActivityNew screen = openTeam("t2002", "海淀雄鹰");
        screen.findViewById(R.id.share_iv).performClick();
        tapPlatform("QQ");
        waitForToast("请先安装QQ");
        screen.findViewById(R.id.share_iv).performClick();
        tapPlatform("SINA");
        waitForToast("分享错误");
    }
}
