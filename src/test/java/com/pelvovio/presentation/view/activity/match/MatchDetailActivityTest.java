/*
 * Drives the match detail screen through the stub backend: each test adds rows to server.db, opens
 * the screen through PBNavigator and then waits either on its views or on the stored rows.
 * finishedGame seeds a game between t2001 and t2002 with status 2, a score of 3:2 and a
 * confirm_score_id naming the committing user, plus a record for u1001, and then opens that game's
 * detail. The score tests click the commit button, then pick either the confirm or the cancel
 * layout of the dialog, and read the outcome back from the game's confirm_score and pending_score
 * fields. The last test changes a game's status in the store between showing the accept button and
 * clicking it.
 */
package com.pelvovio.presentation.view.activity.match;

import android.net.Uri;
import android.support.design.widget.TabLayout;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest extends MatchScreenTest {

    @Test
    public void aPlayedGameShowsDataSquadsAndInfo() throws Exception {
        // 李强 plays for t2002 in game 9101; the test later expects his nickname, 张伟 and the 2:1
        // score on the screen, so both squads and the match info must be shown.
        server.db.add("records", new HZHMap().put("id", 9202L).put("game_id", "9101").put("team_id", "t2002")
                .put("user_id", "u1002").put("nickname", "李强").put("distance", 90));
        PBNavigator.getInstance().goMatchDetail(caller(), "9101");
        final MatchDetailActivity screen = openStarted();
        final TabLayout tabs = (TabLayout) screen.findViewById(R.id.TabLayout);
        // The tabs are filled after the screen opens, so the test waits for all three before
        // reading the first title.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        assertEquals("数据", tabs.getTabAt(0).getText());
        waitForText(screen, "2:1");
        waitForText(screen, "李强");
        waitForText(screen, "张伟");
    }

    /**
     * Opens the detail of a new game with t2001 (admin u1001) at home and t2002 (admin u1002)
     * away; committer goes into confirm_score_id, so passing u1001 or u1002 chooses which admin
     * committed the score. Unlike the game, whose id is passed in, the record takes its id from
     * server.db.nextId().
     */
    private MatchDetailActivity finishedGame(String id, String committer) throws Exception {
        server.db.add("games", new HZHMap().put("id", id).put("name", "周末赛").put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("home_admin", "u1001")
                .put("away_admin", "u1002").put("status", 2).put("score", "3:2").put("confirm_score_id", committer));
        server.db.add("records", new HZHMap().put("id", server.db.nextId()).put("game_id", id).put("team_id", "t2001")
                .put("user_id", "u1001").put("nickname", "张伟"));
        PBNavigator.getInstance().goMatchDetail(caller(), id);
        return openStarted();
    }

    @Test
    public void onlyTheOtherSideConfirmsAScore() throws Exception {
        syncMyTeams();
        // In 9105 u1001 committed the score and in 9106 u1002 did; the test expects 9106 to offer
        // 确认比分 and 9105 to end up showing 比分待确认 with confirm_score left at 0.
        final MatchDetailActivity mine = finishedGame("9105", "u1001");

        MatchDetailActivity theirs = finishedGame("9106", "u1002");
        waitForText(theirs, "确认比分");
        theirs.findViewById(R.id.CommitScoreBTN).performClick();
        // The confirm layout of the latest dialog accepts the committed score; the store is then
        // polled until 9106 has confirm_score 1, and its score must still read 3:2.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmLayout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("games", "9106").getInt("confirm_score", 0) == 1;
            }
        });
        assertEquals("3:2", server.db.byId("games", "9106").getString("score"));
        assertEquals(0, server.db.byId("games", "9105").getInt("confirm_score", 0));
        // The model of mine must report hasJoinedMatch before its 比分待确认 text is expected.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getModel().hasJoinedMatch();
            }
        });
        waitForText(mine, "比分待确认");
    }

    @Test
    public void aWrongScoreIsSentBackWithTheCorrectedOne() throws Exception {
        syncMyTeams();
        MatchDetailActivity theirs = finishedGame("9107", "u1002");
        waitForText(theirs, "确认比分");
        theirs.findViewById(R.id.CommitScoreBTN).performClick();
        // Cancelling the confirm dialog opens a second dialog for editing the score, which is
        // taken again from getLatestDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelLayout).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        // Two home clicks and one away click from 0:0 give 2:1, which the store must hold as
        // pending_score while confirm_score stays 0.
        edit.findViewById(R.id.home_add_score).performClick();
        edit.findViewById(R.id.home_add_score).performClick();
        edit.findViewById(R.id.away_add_score).performClick();
        edit.findViewById(R.id.editScore_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2:1".equals(server.db.byId("games", "9107").getString("pending_score"));
            }
        });
        assertEquals(0, server.db.byId("games", "9107").getInt("confirm_score", 0));
    }

    @Test
    public void aScoreEditedAfterANewIntentGoesToTheNewGame() throws Exception {
        syncMyTeams();
        final MatchDetailActivity theirs = finishedGame("9107", "u1002");
        waitForText(theirs, "确认比分");
        theirs.findViewById(R.id.CommitScoreBTN).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editScore_tv).performClick();
        // Submitting the editor with no clicks stores 0:0 for 9107, a value the end of the test
        // checks is left untouched.
        waitFor(() -> "0:0".equals(server.db.byId("games", "9107").getString("pending_score")));

        // The same activity receives the intent of a newly opened detail for 9108; the wait
        // requires its model to hold 9108 and the commit button to be visible again before the
        // next click.
        theirs.onNewIntent(finishedGame("9108", "u1002").getIntent());
        waitFor(() -> theirs.getModel().getMatch() != null && "9108".equals(theirs.getModel().getMatch().getId())
                && theirs.findViewById(R.id.CommitScoreBTN) != null
                && theirs.findViewById(R.id.CommitScoreBTN).isShown());
        theirs.findViewById(R.id.CommitScoreBTN).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelLayout).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        // One away click gives 0:1, which must land on 9108 and not on 9107.
        edit.findViewById(R.id.away_add_score).performClick();
        edit.findViewById(R.id.editScore_tv).performClick();
        waitFor(() -> "0:1".equals(server.db.byId("games", "9108").getString("pending_score")));
        assertEquals("0:0", server.db.byId("games", "9107").getString("pending_score"));
    }

    /** 海淀雄鹰 challenges 朝阳猛虎 and calls the game off before 张伟 accepts: the accept fails, and says so. */
    @Test
    public void acceptingAGameCalledOffMeanwhileFailsVisibly() throws Exception {
        syncMyTeams();
        // Game 9109 has t2002 at home and t2001 away; the operations row is u1002's invitation of
        // t2001 to this game, and both rows have status 0.
        server.db.add("games", new HZHMap().put("id", "9109").put("name", "挑战赛").put("type", "game").put("home_id", "t2002")
                .put("home_name", "海淀雄鹰").put("away_id", "t2001").put("away_name", "朝阳猛虎").put("home_admin", "u1002")
                .put("away_admin", "u1001").put("status", 0));
        server.db.add("operations", new HZHMap().put("id", "o9109").put("type", "invitation").put("scope", "game")
                .put("scope_id", "9109").put("creator", "u1002").put("target_id", "t2001").put("status", 0));
        // The screen is reached from a web link carrying game id 9109 and operation id o9109,
        // through SocialNavigator instead of PBNavigator.
        SocialNavigator.getInstance().goActionUri(caller(), Uri.parse("http://www.pelvovio.cn/game/invitation/9109/o9109.html"));
        final MatchDetailActivity screen = openStarted();
        waitFor(() -> screen.findViewById(R.id.AcceptBTN) != null && screen.findViewById(R.id.AcceptBTN).isShown());
        // The status is changed in the store only after the accept button is shown, so the screen
        // still offers an accept that the backend must then turn down.
        server.db.byId("games", "9109").put("status", -1);
        screen.findViewById(R.id.AcceptBTN).performClick();
        // String.valueOf turns a missing toast into the text "null", so the poll returns false
        // instead of throwing until a toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("接受比赛出错"));
        // After the failed accept, the model's match must still report isCreating.
        assertTrue(screen.getModel().getMatch().isCreating());
    }
}
