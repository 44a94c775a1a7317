/*
 * Ends games from their detail screen, then checks the stored status, score and bills.
 * endFromDetail seeds a game between t2001 and t2002 with the given planned times, opens its
 * detail, waits for the end button and returns the end screen. It also keeps that detail in the
 * field, so the end screen's result can be fed back to it. Fees are typed in whole units and
 * billed in hundredths, and the away team t2002 is billed minus half the fee.
 */
package com.pelvovio.presentation.view.activity.match;

import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndGameActivityTest extends MatchScreenTest {

    /**
     * Holds the detail opened last by endFromDetail; each call replaces it.
     */
    private MatchDetailActivity detail;

    private EndGameActivity endFromDetail(String id, long start, long end) throws Exception {
        server.db.add("games", new HZHMap().put("id", id).put("name", "周末赛").put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("creator", "u1001")
                .put("home_admin", "u1001").put("away_admin", "u1002").put("site_id", 4001L).put("site_name", "朝阳公园球场")
                .put("plan_start_time", start).put("plan_end_time", end).put("fee_type", 1).put("status", 1));
        // nextId gives each seeded record its own id, since endFromDetail runs more than once in a
        // test.
        server.db.add("records", new HZHMap().put("id", server.db.nextId()).put("game_id", id).put("team_id", "t2001")
                .put("user_id", "u1001").put("nickname", "张伟"));
        PBNavigator.getInstance().goMatchDetail(caller(), id);
        final MatchDetailActivity detail = this.detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.EndGameBTN) != null && detail.findViewById(R.id.EndGameBTN).isShown();
            }
        });
        detail.findViewById(R.id.EndGameBTN).performClick();
        return openStarted();
    }

    @Test
    public void aPlayedGameEndsWithItsScoreAndFeeAndWrongTimesAreRefused() throws Exception {
        syncMyTeams();
        long now = System.currentTimeMillis();
        // The end (now minus two hours) comes before the start (now minus one hour), so committing
        // is refused and 9103 keeps status 1.
        EndGameActivity wrong = endFromDetail("9103", now - 3600000L, now - 7200000L);
        wrong.findViewById(R.id.CommitBTN).performClick();
        assertEquals("结束时间应该晚于开始时间", ShadowToast.getTextOfLatestToast());

        EndGameActivity end = endFromDetail("9102", now - 7200000L, now - 3600000L);
        // Two home taps and one away tap make the score 2:1.
        end.findViewById(R.id.home_add_score).performClick();
        end.findViewById(R.id.home_add_score).performClick();
        end.findViewById(R.id.away_add_score).performClick();
        ((TextView) end.findViewById(R.id.FeeView)).setText("300");
        end.findViewById(R.id.CommitBTN).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.t("bills").size() == 2;
            }
        });
        HZHMap game = server.db.byId("games", "9102");
        assertEquals(2, game.getInt("status", 0));
        assertEquals("2:1", game.getString("score"));
        // 300 is 30000 in hundredths, and the away team's bill is minus half of that, -15000.
        assertEquals(-15000L, server.db.first("bills", b -> "t2002".equals(b.getString("account_id"))).getLong("amount", 0));
        assertEquals(1, server.db.byId("games", "9103").getInt("status", 0));

        // back on the detail, which now shows the ended game's data with its score
        waitFor(end::isFinishing);
        // detail is now 9102's detail, because the second endFromDetail call replaced 9103's.
        shadowOf(detail).receiveResult(end.getIntent(), shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        waitForText(detail, "2:1");
    }

    @Test
    public void aLoneDecimalPointIsRefusedAndAFeeIsBilledToTheCent() throws Exception {
        syncMyTeams();
        long now = System.currentTimeMillis();
        EndGameActivity end = endFromDetail("9104", now - 7200000L, now - 3600000L);
        ((TextView) end.findViewById(R.id.FeeView)).setText(".");
        end.findViewById(R.id.CommitBTN).performClick();
        // A lone decimal point is refused with a toast.
        assertEquals("费用格式不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) end.findViewById(R.id.FeeView)).setText("0.58");
        end.findViewById(R.id.CommitBTN).performClick();
        waitFor(() -> server.db.t("bills").size() == 2);
        // 0.58 is 58 hundredths. Half of that is 29, billed to the away team as -29.
        assertEquals(-29L, server.db.first("bills", b -> "t2002".equals(b.getString("account_id"))).getLong("amount", 0));
    }
}
