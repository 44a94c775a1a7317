/*
 * Drives the recruit-creation screen through PBNavigator with a TeamMatch and an optional team id,
 * then checks the appointment row the test server stored and the detail screen that creation
 * opens. The first test launches the screen twice in sequence: once with no team id, expecting a
 * toast and the activity finishing, then with the match's home team id, answering the position
 * picker with a faked result before submitting. The openRecruit helper adds an appointment row to
 * server.db and opens its detail. The other two tests use that helper with a known match id and
 * with an id nothing here adds.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A match's team recruits players: without the team the screen refuses; the recruit marks the team's side of the match. */
@RunWith(RobolectricTestRunner.class)
public class CreateRecruitActivityTest extends PelvovioScreenTest {

    @Test
    public void aTeamRecruitsPlayersForItsMatch() throws Exception {
        // The match is built only as an object handed to the navigator; this test does not add it
        // to server.db.
        TeamMatch match = new TeamMatch();
        match.setId("9101");
        match.setHomeId("t2001");
        match.setHomeName("朝阳猛虎");
        match.setAwayId("t2002");
        match.setAwayName("海淀雄鹰");
        match.setAreaCode("110100");
        // The start is one day (86400000 ms) after now, so the match lies in the future.
        match.setPlanStartTime(System.currentTimeMillis() + 86400000L);

        // A null team id is the refusing case: the screen toasts and finishes before anything can
        // be submitted.
        PBNavigator.getInstance().goCreateRecruitAppoint(caller(), match, null);
        CreateRecruitActivity teamless = openStarted();
        waitForToast("缺少球队信息");
        assertTrue(teamless.isFinishing());

        // "t2001" equals the match's home id, so the screen names the home side in TeamNameView.
        PBNavigator.getInstance().goCreateRecruitAppoint(caller(), match, "t2001");
        CreateRecruitActivity create = openStarted();
        assertEquals("朝阳猛虎", text(create, R.id.TeamNameView));
        click(create, R.id.Item_GamePosition);
        // Instead of running the position picker, the test takes its queued intent and answers
        // RESULT_OK with extra "data" = 2; the row check below expects position 2.
        shadowOf(create).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", 2));
        type(create, R.id.RemarkView, "缺两个中场");
        click(create, R.id.TV_Right);
        waitForToast("招募令创建成功");
        // The row is found by its remark because the server assigns the id.
        HZHMap row = server.db.first("appoints", a -> "缺两个中场".equals(a.getString("remark")));
        // Type 2 is what this screen stores; the want-player and want-team tests expect 4 and 5.
        assertEquals(2, row.getInt("type", 0));
        assertEquals(2, row.getInt("position", 0));
        assertEquals("t2001", row.getString("reference_id"));
        assertEquals("110100", row.getString("area_code"));
        // The match's home_game_flag and the start of the detail activity both come after the
        // success toast, so the test polls for both before opening the detail.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("games", "9101").getInt("home_game_flag", 0) == 1
                        && shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        final RecruitAppointDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(detail, "朝阳猛虎") && shows(detail, "缺两个中场");
            }
        });
    }

    /** Team t2001's recruit for a match, on the stand-in and as a list hands it to the detail, once that shows it. */
    private RecruitAppointDetailActivity openRecruit(long id, String gameId, final String remark) throws Exception {
        // goAppointDetail receives this object, not the row, so it carries the same id, type, team
        // and game id, and its tag is copied into the row to keep the two in agreement.
        Appointment a = new Appointment();
        a.setId(id);
        a.setType(2);
        a.setCreatorId("u1001");
        a.setReferenceId("t2001");
        a.setGameId(gameId);
        server.db.add("appoints", new HZHMap().put("id", id).put("type", 2).put("status", 1).put("creator_id", "u1001")
                .put("reference_id", "t2001").put("remark", remark).put("tag", a.getTag()));
        PBNavigator.getInstance().goAppointDetail(caller(), a);
        final RecruitAppointDetailActivity detail = openStarted();
        // Returning only once the remark shows means the detail has finished loading.
        waitFor(() -> shows(detail, remark));
        return detail;
    }

    @Test
    public void theAwayTeamOfARecruitsMatchIsContacted() throws Exception {
        RecruitAppointDetailActivity detail = openRecruit(8301, "9101", "缺两个边锋");
        assertTrue(shows(detail, "海淀雄鹰"));
        // The contact item opens a dialog; the check gathers every text in the latest dialog's
        // decor view and looks for the contact-away label.
        click(detail, R.id.Item_ContactAway);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("联系客队"));
    }

    @Test
    public void aRecruitWhoseMatchIsGoneStillShows() throws Exception {
        // Game 9199 is added nowhere in this file, so the only check is openRecruit's wait for the
        // remark to show.
        openRecruit(8302, "9199", "缺一个门将");
    }
}
