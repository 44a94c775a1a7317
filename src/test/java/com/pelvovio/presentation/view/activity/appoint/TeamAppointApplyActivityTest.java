/*
 * Drives the screen where a team applies to a challenge and reads back what it wrote to the test
 * server's store. Each test opens the screen through the navigator with an Appointment bean, acts
 * on its views, then checks the rows in operations or games. The first test has to sync the user's
 * teams before its second open: when no team is passed and none is synced, the screen finishes at
 * once. The third test only works the contact widget and writes nothing.
 */
package com.pelvovio.presentation.view.activity.appoint;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.ContactInputView;
import com.pelvovio.presentation.view.widget.ContactTypeView;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A team answers another team's challenge: it needs a team, and the request names the applying team and its contacts. */
@RunWith(RobolectricTestRunner.class)
public class TeamAppointApplyActivityTest extends PelvovioScreenTest {

    @Test
    public void myTeamAppliesToAnotherTeamsChallenge() throws Exception {
        // The bean and the stored row carry the same id, type, status, creator and team. The
        // creator is another user, so this is someone else's challenge.
        Appointment challenge = new Appointment();
        challenge.setId(8301);
        challenge.setType(1);
        challenge.setStatus(1);
        challenge.setCreatorId("u1002");
        challenge.setReferenceId("t2002");
        server.db.add("appoints", new HZHMap().put("id", 8301L).put("type", 1).put("status", 1).put("creator_id", "u1002")
                .put("reference_id", "t2002"));

        // Passing null for the team makes the screen find the user's own team. With none synced
        // yet, it shows the no-team toast and finishes.
        PBNavigator.getInstance().goApplyTeamAppoint(caller(), challenge, null, 1);
        TeamAppointApplyActivity teamless = openStarted();
        waitForToast("你还没有加入球队");
        assertTrue(teamless.isFinishing());

        // After this sync, the same null-team open finds team t2001, whose name fills the home
        // team view.
        syncMyTeams();
        PBNavigator.getInstance().goApplyTeamAppoint(caller(), challenge, null, 1);
        final TeamAppointApplyActivity apply = openStarted();
        assertEquals("朝阳猛虎", text(apply, R.id.HomeTeamView));
        click(apply, R.id.TV_Right);
        waitForToast("申请成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        });
        // The application is matched by scope_id, which is the challenge id as a string. target_id
        // is the challenge's creator, creator is the signed-in u1001, and content holds the
        // applying team's id.
        HZHMap request = server.db.first("operations", o -> "8301".equals(o.getString("scope_id")));
        assertEquals("apply", request.getString("type"));
        assertEquals("challenge", request.getString("scope"));
        assertEquals("u1002", request.getString("target_id"));
        assertEquals("u1001", request.getString("creator"));
        assertTrue(request.getString("content").contains("t2001"));
    }

    @Test
    public void theCreatorsEditedContactsGoIntoTheMatch() throws Exception {
        // Here the signed-in user created the challenge, so submitting makes a game rather than an
        // application. The remark is set only on the bean, yet it is what marks the new game row.
        Appointment own = new Appointment();
        own.setId(8302);
        own.setType(1);
        own.setStatus(1);
        own.setCreatorId("u1001");
        own.setReferenceId("t2002");
        own.setRemark("周日约战");
        server.db.add("appoints", new HZHMap().put("id", 8302L).put("type", 1).put("status", 1).put("creator_id", "u1001")
                .put("reference_id", "t2002"));
        PBNavigator.getInstance().goApplyTeamAppoint(caller(), own, myTeam(), 1);
        final TeamAppointApplyActivity apply = openStarted();
        // One edit box serves every contact type. The mobile number typed first is kept when the
        // WeChat tab is picked and the box is reused.
        type(apply, R.id.InputEdit, "13911112222");
        click(apply, R.id.WChatTab);
        type(apply, R.id.InputEdit, "zhangwei-wx");
        click(apply, R.id.TV_Right);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.first("games", g -> "周日约战".equals(g.getString("remark"))) != null;
            }
        });
        HZHMap game = server.db.first("games", g -> "周日约战".equals(g.getString("remark")));
        assertEquals("13911112222", game.getString("home_admin_phone"));
        assertTrue(game.getString("extra").contains("zhangwei-wx"));
    }

    @Test
    public void updatingAnotherContactTypeKeepsTheTypedOne() throws Exception {
        Appointment challenge = new Appointment();
        challenge.setId(8303);
        challenge.setCreatorId("u1002");
        PBNavigator.getInstance().goApplyTeamAppoint(caller(), challenge, myTeam(), 1);
        TeamAppointApplyActivity apply = openStarted();
        ContactInputView contact = (ContactInputView) apply.findViewById(R.id.ContactInputView);
        type(apply, R.id.InputEdit, "13911112222");
        // Setting the QQ value from code shows it in the box, while the hand-typed mobile value
        // stays in the value set under its own key.
        contact.updateValue(ContactTypeView.QQ, "12345");
        assertEquals("12345", text(apply, R.id.InputEdit));
        assertEquals("13911112222", contact.getValueSet().get(ContactTypeView.MOBILE));
        assertEquals("12345", contact.getValueSet().get(ContactTypeView.QQ));
    }

    /** u1001's team, handed to the screen so that the user's teams stay unsynced for the teamless case. */
    private static Team myTeam() {
        Team team = new Team();
        team.setId("t2001");
        team.setName("朝阳猛虎");
        return team;
    }
}
