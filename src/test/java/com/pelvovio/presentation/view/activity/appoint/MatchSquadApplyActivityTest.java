/*
 * Seeds game 9404 with two squad records for the home team, opens the match detail as home admin,
 * and from there opens the squad screen. It removes the second player through that row's remove
 * button, then waits until the record leaves the store while the first one remains. Finally it
 * builds the squad screen with no navigator intent and expects a data-error toast. The showing
 * helper locates list rows and their parts by text.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.match.MatchDetailActivity;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MatchSquadApplyActivityTest extends MatchScreenTest {

    @Override
    protected void seed(Store db) {
        // The start is one day ahead, and the end is two hours (7200000 ms) after it.
        long start = System.currentTimeMillis() + 86400000L;
        db.add("games", new HZHMap().put("id", "9404").put("name", "周末赛").put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("creator", "u1001")
                .put("home_admin", "u1001").put("plan_start_time", start).put("plan_end_time", start + 7200000L).put("status", 1));
        // These two records for team t2001 are the whole squad, which matches the count of 2
        // checked later.
        db.add("records", new HZHMap().put("id", 9411L).put("game_id", "9404").put("team_id", "t2001").put("user_id", "u1001").put("nickname", "张伟"));
        db.add("records", new HZHMap().put("id", 9412L).put("game_id", "9404").put("team_id", "t2001").put("user_id", "u1002").put("nickname", "李强"));
    }

    /** The view (a list row, or one of its parts) that shows this text. */
    private static View showing(View v, String text) {
        // A TextView whose text matches is itself the result.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // For a group, the first child that contains the text decides the result; a view that is
        // not a group skips the loop and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showing(((ViewGroup) v).getChildAt(i), text) != null) {
                // Inside a ListView the matching child (the row) is returned rather than the text
                // view, so showing(list, name) gives the row and showing(row, removeLabel) gives
                // the button within it.
                return v instanceof ListView ? ((ViewGroup) v).getChildAt(i) : showing(((ViewGroup) v).getChildAt(i), text);
            }
        }
        return null;
    }

    @Test
    public void theHomeAdminSeesHisSquadAndRemovesAPlayer() throws Exception {
        syncMyTeams();
        PBNavigator.getInstance().goMatchDetail(caller(), "9404");
        final MatchDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Item_HomeUser may be absent until the model has loaded and marked the user as
                // home admin, so the test waits for all of it.
                return detail.getModel() != null && detail.getModel().getMatch() != null && detail.getModel().isHomeAdmin()
                        && detail.findViewById(R.id.Item_HomeUser) != null;
            }
        });
        detail.findViewById(R.id.Item_HomeUser).performClick();
        final MatchSquadApplyActivity squad = openStarted();
        assertEquals(2, listOf(squad, 2, TeamMatchRecord.class).getCount());

        final ListView list = (ListView) squad.findViewById(R.id.ListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return showing(list, "李强") != null;
            }
        });
        // The remove button is looked up inside the second player's row, so the other row's button
        // is never hit.
        showing(showing(list, "李强"), squad.getString(R.string.Remove)).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("records", 9412L) == null;
            }
        });
        // Record 9411 keeps its user, so only the clicked row was removed.
        assertEquals("u1001", server.db.byId("records", 9411L).getString("user_id"));

        // Built directly, the activity gets no extras from the navigator and answers with the
        // data-error toast.
        Robolectric.buildActivity(MatchSquadApplyActivity.class).setup();
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }
}
