/*
 * Checks applying to games from their detail screen. The seed makes u1001 a member of t2002 and
 * adds two games a day ahead: 9401 between t2001 and t2002, and 9402 between t2008 and t2009,
 * created by u1002. detail opens a game and waits until the apply button offers to apply. When
 * teamsKnown is true, it also waits until the home team has loaded.
 */
package com.pelvovio.presentation.view.activity.match;

import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinMatchActivityTest extends MatchScreenTest {

    /** u1001 plays for both teams of game 9401; game 9402 is between two teams he is not in and is closed to others. */
    @Override
    protected void seed(Store db) {
        // A membership with status 1 in t2002, the away team of game 9401.
        db.add("members", new HZHMap().put("id", "m3003").put("team_id", "t2002").put("user_id", "u1001")
                .put("nickname", "张伟").put("status", 1));
        long start = System.currentTimeMillis() + 86400000L;
        db.add("games", new HZHMap().put("id", "9401").put("name", "周末赛").put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("creator", "u1001")
                .put("plan_start_time", start).put("plan_end_time", start + 7200000L).put("status", 1));
        db.add("games", new HZHMap().put("id", "9402").put("name", "邀请赛").put("type", "game").put("home_id", "t2008")
                .put("home_name", "东城队").put("away_id", "t2009").put("away_name", "西城队").put("creator", "u1002")
                .put("plan_start_time", start).put("plan_end_time", start + 7200000L).put("status", 1));
    }

    /**
     * With teamsKnown false the home-team condition is dropped and only the button is waited for,
     * as for game 9402.
     */
    private MatchDetailActivity detail(String id, final boolean teamsKnown) throws Exception {
        PBNavigator.getInstance().goMatchDetail(caller(), id);
        final MatchDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait holds until the button exists, is shown and reads 我要报名, so the click
                // lands on the apply state.
                TextView apply = (TextView) detail.findViewById(R.id.ApplyBTN);
                return apply != null && apply.isShown() && "我要报名".contentEquals(apply.getText())
                        && (detail.getModel().getHomeTeam() != null || !teamsKnown);
            }
        });
        return detail;
    }

    @Test
    public void aPlayerOfBothTeamsChoosesHisSideAndAClosedGameIsRefused() throws Exception {
        syncMyTeams();
        MatchDetailActivity both = detail("9401", true);
        both.findViewById(R.id.ApplyBTN).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(both).getNextStartedActivityForResult();
        // Robolectric only records the start, so the join screen is built by hand from the intent
        // the detail asked with.
        JoinMatchActivity join = org.robolectric.Robolectric.buildActivity(JoinMatchActivity.class, asked.intent).setup().get();
        assertEquals("海淀雄鹰", ((TextView) join.findViewById(R.id.awayName_tv)).getText().toString());
        // Tapping the away team row sets the join screen's result, which is then handed back to
        // the detail.
        join.findViewById(R.id.awayTeam_ll).performClick();
        shadowOf(both).receiveResult(asked.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.first("records", r -> "9401".equals(r.getString("game_id"))) != null;
            }
        });
        // The stored record puts the user in t2002, the side he tapped.
        assertEquals("t2002", server.db.first("records", r -> "9401".equals(r.getString("game_id"))).getString("team_id"));

        MatchDetailActivity closed = detail("9402", false);
        closed.findViewById(R.id.ApplyBTN).performClick();
        // Tapping apply on game 9402 is refused with a toast.
        assertEquals("很抱歉，比赛没有开放报名~", ShadowToast.getTextOfLatestToast());
    }

    /** Game 9401 takes one applicant, and 李强 and then 张伟 (u1001) have applied: 张伟 may still cancel. */
    @Test
    public void aFullGameTakesNoMoreApplicants() throws Exception {
        // A limit of 1, with the two records seeded below, leaves game 9401 full.
        server.db.byId("games", "9401").put("enrollment_limit", 1);
        server.db.add("records", new HZHMap().put("id", 9403L).put("game_id", "9401").put("team_id", "t2002")
                .put("user_id", "u1002").put("nickname", "李强"));
        server.db.add("records", new HZHMap().put("id", 9404L).put("game_id", "9401").put("team_id", "t2001")
                .put("user_id", "u1001").put("nickname", "张伟"));
        PBNavigator.getInstance().goMatchDetail(caller(), "9401");
        MatchDetailActivity detail = openStarted();
        // 张伟 already has a record, so the button reads 取消报名 instead of 我要报名.
        waitForText(detail, "取消报名");
        detail.findViewById(R.id.ApplyBTN).performClick();
        // After the tap the detail shows 报名人数已满.
        waitForText(detail, "报名人数已满");
    }
}
