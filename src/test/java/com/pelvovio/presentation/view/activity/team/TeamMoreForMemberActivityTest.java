/*
 * Tests of the more screen that a plain member of team t2002 gets: setting one's own nickname and
 * position, leaving the team, and which screen opens when the admin id only contains the user's
 * id. openMore makes u1001 and u1003 members, syncs, and presses the detail screen's settings
 * until it starts the next activity, the same way as the captain tests. Results are handed back by
 * hand with receiveResult, and changes are confirmed in server.db's members collection.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A plain member's more screen: u1001 (张伟) and u1003 (王五) play in 海淀雄鹰 (t2002, captain u1002). */
@RunWith(RobolectricTestRunner.class)
public class TeamMoreForMemberActivityTest extends PelvovioScreenTest {

    private TeamMoreForMemberActivity openMore() throws Exception {
        member("t2002", "u1001", "张伟", "10");
        member("t2002", "u1003", "王五", "7");
        syncMyTeams();
        Team team = new Team();
        team.setId("t2002");
        PBNavigator.getInstance().goTeamDetail(caller(), team);
        final TeamDetailActivityNew detail = openStarted();
        final View settings = new View(detail);
        settings.setId(R.id.SettingBTN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                detail.onClick(settings);
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return openStarted();
    }

    @Test
    public void aMemberSetsOwnNicknameAndPosition() throws Exception {
        final TeamMoreForMemberActivity more = openMore();
        assertEquals("海淀雄鹰", text(more, R.id.team_name));
        click(more, R.id.edit_team_nic);
        // Peeked so that openStarted still takes the nickname screen and this intent can be paired
        // with its result later.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        ModifyTeamOwnNicActivity nic = openStarted();
        // A one-character nickname is refused with a toast; the two-character one typed next is
        // saved.
        type(nic, R.id.edt_nic, "伟");
        nic.rightTextClick(null);
        waitForToast(nic.getString(R.string.edit_not_input_nic));
        type(nic, R.id.edt_nic, "大伟");
        nic.rightTextClick(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "大伟".equals(server.db.byId("members", "m-t2002-u1001").getString("nickname"));
            }
        });
        waitFor(() -> nic.isFinishing()); // its result is set when the reply reaches the app, after the stand-in stored it
        shadowOf(more).receiveResult(asked, Activity.RESULT_OK, shadowOf(nic).getResultIntent());
        assertEquals("大伟", text(more, R.id.team_nic));

        click(more, R.id.Item_GamePosition);
        // Taken rather than peeked: the position picker is never opened, and only its request
        // intent is answered, with index 1 under the extra "data".
        asked = shadowOf(app).getNextStartedActivity();
        shadowOf(more).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", 1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The shown position must equal the text the server stored for u1001, so the test
                // does not depend on which label index 1 maps to.
                return text(more, R.id.team_position).equals(server.db.byId("members", "m-t2002-u1001").getString("team_position"));
            }
        });
    }

    @Test
    public void aMemberLeavesTheTeam() throws Exception {
        click(openMore(), R.id.exit_team);
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("members", "m-t2002-u1001") == null && !TeamMatchHelper.isMyTeam("t2002");
            }
        });
        // Besides u1002, exactly one member of t2002 must remain: u1003 from openMore. Leaving
        // therefore removed only u1001's row.
        assertEquals(1, server.db.all("members", m -> "t2002".equals(m.getString("team_id")) && !"u1002".equals(m.getString("user_id"))).size());
    }

    /** The team's administrator is u10012, whose id holds mine. */
    @Test
    public void anAdminWhoseIdHoldsMineLeavesMeAPlainMember() throws Exception {
        // Changed in server.db before openMore syncs, so the app sees u10012 as the admin.
        server.db.byId("teams", "t2002").put("admin", "u10012");
        // u10012 begins with u1001, so a match on part of the id would open the captain screen;
        // the member screen's class is required instead.
        assertEquals(TeamMoreForMemberActivity.class, openMore().getClass());
    }
}
