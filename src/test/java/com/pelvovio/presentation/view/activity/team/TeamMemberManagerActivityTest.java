package com.pelvovio.presentation.view.activity.team;

import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Joining a team: applying, and the captain's member manager with its requests. */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberManagerActivityTest extends PelvovioScreenTest {

    private TeamDetailActivityNew openTeam(String id, final String name) throws Exception {
        Team team = new Team();
        team.setId(id);
        PBNavigator.getInstance().goTeamDetail(caller(), team);
        final TeamDetailActivityNew detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(text(detail, R.id.NameView));
            }
        });
        return detail;
    }

    private void applies(String user, String team) {
        server.db.add("operations", new HZHMap().put("id", "o-" + user).put("creator", user).put("type", "apply")
                .put("scope", "team").put("scope_id", team).put("status", 0).put("create_time", System.currentTimeMillis()));
    }

    @Test
    public void aUserAppliesToJoinAnotherTeam() throws Exception {
        syncMyTeams();
        TeamDetailActivityNew detail = openTeam("t2002", "海淀雄鹰");
        click(detail, R.id.ApplyBTN);
        EditText code = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.InputEdit);
        code.setText("000000");
        clickInDialog(R.id.ApplyBTN);
        waitForToast("邀请码不正确");
        code.setText("");
        clickInDialog(R.id.ApplyBTN);
        waitForToast(detail.getString(R.string.team_detail_apply_send));
        HZHMap applied = server.db.first("operations", o -> "u1001".equals(o.getString("creator")));
        assertEquals("t2002", applied.getString("scope_id"));
        assertEquals("apply", applied.getString("type"));
    }

    @Test
    public void theCaptainApprovesOneRequestRefusesOneAndRemovesAMember() throws Exception {
        member("t2001", "u1003", "王五", "7");
        applies("u1004", "t2001");
        applies("u1002", "t2001");
        syncMyTeams();
        click(openTeam("t2001", "朝阳猛虎"), R.id.Item_Member);
        final TeamMemberManagerActivity members = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(members).contains("王五");
            }
        });
        click(members, R.id.TV_Right);
        final TeamMemberManagerActivity requests = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(requests).contains("赵六") && texts(requests).contains("李强");
            }
        });
        // the newest request (李强) first
        requests.agree(null, 0);
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.first("members", m -> "u1002".equals(m.getString("user_id")) && "t2001".equals(m.getString("team_id"))) != null;
            }
        });
        clickText(requests, requests.getString(R.string.member_manager_reject), 0);
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("operations", "o-u1004").getInt("status", 0) == 1;
            }
        });
        assertEquals(2, server.db.byId("operations", "o-u1002").getInt("status", 0));
        assertTrue(server.db.first("members", m -> "u1004".equals(m.getString("user_id"))) == null);

        clickText(members, members.getString(R.string.member_manager_delete), 0);
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("members", "m-t2001-u1003") == null;
            }
        });
    }

    @Test
    public void onlyATeamsAdminsAuditItsRequests() throws Exception {
        Team team = new Team();
        team.setAdmin("u1001,u1004");
        assertTrue(TeamMatchHelper.isTeamAdmin(team, "u1004"));
        assertFalse(TeamMatchHelper.isTeamAdmin(team, "u1003"));
        syncMyTeams();
        assertTrue(TeamMatchHelper.isTeamAdmin("t2001", "u1001"));
        assertFalse(TeamMatchHelper.isTeamAdmin("t2002", "u1001"));
    }
}
