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
