/*
 * Reaches the head-to-head history of 朝阳猛虎 and 海淀雄鹰 from a match detail. seed adds a played game
 * 9501 with the sides swapped and a game 9502 planned after now with status 1; the test opens
 * 9502, clicks its history row and expects the list to hold exactly 9101 and 9501, so 9502 itself
 * stays out.
 */
package com.pelvovio.presentation.view.activity.match;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TeamFightHistoryActivityTest extends MatchScreenTest {

    /** A second played game between the two teams, and one still open that is not history yet. */
    @Override
    protected void seed(Store db) {
        db.add("games", new HZHMap().put("id", "9501").put("name", "回访赛").put("type", "game").put("home_id", "t2002")
                .put("home_name", "海淀雄鹰").put("away_id", "t2001").put("away_name", "朝阳猛虎").put("status", 2).put("score", "0:1")
                .put("plan_start_time", 1776000000000L).put("start_time", 1776000000000L));
        // The planned start lies after the current time and the status is 1 rather than 9501's 2,
        // which is what keeps this game out of the history.
        db.add("games", new HZHMap().put("id", "9502").put("name", "下一场").put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("status", 1)
                .put("plan_start_time", System.currentTimeMillis() + 86400000L));
    }

    @Test
    public void theTwoTeamsPlayedGamesAreListedFromTheMatch() throws Exception {
        PBNavigator.getInstance().goMatchDetail(caller(), "9502");
        final MatchDetailActivity detail = openStarted();
        // The history row is expected only once the detail has loaded, so the test waits for it to
        // be shown before clicking.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.Item_History) != null && detail.findViewById(R.id.Item_History).isShown();
            }
        });
        detail.findViewById(R.id.Item_History).performClick();
        TeamFightHistoryActivity history = openStarted();
        // The title names 9502's home and away teams in that order.
        assertEquals("朝阳猛虎 VS 海淀雄鹰", history.getTitle().toString());
        android.widget.Adapter games = listOf(history, 2, TeamMatch.class);
        // A TreeSet sorts the ids, so the comparison doesn't depend on the order of the list.
        java.util.Set<String> ids = new java.util.TreeSet<String>();
        for (int i = 0; i < games.getCount(); i++) {
            ids.add(((TeamMatch) games.getItem(i)).getId());
        }
        assertEquals("[9101, 9501]", ids.toString());
    }
}
