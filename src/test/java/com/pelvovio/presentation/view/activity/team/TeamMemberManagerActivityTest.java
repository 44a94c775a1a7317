/*
 * Tests of joining a team: a user applying with an invitation code, the captain approving,
 * refusing and removing people in the member manager, and the admin check that gates auditing.
 * Requests are rows of server.db's operations collection, keyed by creator and scope_id. The
 * manager shows TeamMember records on its first page and OperateRecord requests on a second
 * instance opened from it. rowOf and clickInRow locate and tap a user's row once the list is fully
 * laid out, and server.db is read back to confirm each action.
 */
package com.pelvovio.presentation.view.activity.team;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dortera.transo.TransoContext;
import com.pelvovio.OtherUser;
import com.pelvovio.R;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining a team: applying, and the captain's member manager with its requests. */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberManagerActivityTest extends PelvovioScreenTest {

    @Test
    public void aUserAppliesToJoinAnotherTeam() throws Exception {
        syncMyTeams();
        TeamDetailActivityNew detail = openTeam("t2002", "海淀雄鹰");
        click(detail, R.id.ApplyBTN);
        // The apply dialog is the latest shown dialog, and its InputEdit holds the invitation
        // code.
        EditText code = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.InputEdit);
        // The code 000000 is expected to fail. The same dialog is then resubmitted with an empty
        // field, which the screen sends as a request.
        code.setText("000000");
        clickInDialog(R.id.ApplyBTN);
        waitForToast("邀请码不正确");
        code.setText("");
        clickInDialog(R.id.ApplyBTN);
        waitForToast(detail.getString(R.string.team_detail_apply_send));
        // The request lands as an operation created by u1001, of type apply, with the team as
        // scope_id.
        HZHMap applied = server.db.first("operations", o -> "u1001".equals(o.getString("creator")));
        assertEquals("t2002", applied.getString("scope_id"));
        assertEquals("apply", applied.getString("type"));
    }

    /** A pending request to join the team. */
    private void applies(String user, String team, long time) {
        // The id is "o-" plus the user, so "o-u1004" finds this row later. Status starts at 0, and
        // the refusal test expects it to read 1 afterwards.
        server.db.add("operations", new HZHMap().put("id", "o-" + user).put("creator", user).put("type", "apply")
                .put("scope", "team").put("scope_id", team).put("status", 0).put("create_time", time));
    }

    /** The row of a list whose record (request or member) belongs to the user, once the list shows all its rows. */
    private static int rowOf(TeamMemberManagerActivity screen, String user) {
        ListView list = (ListView) screen.findViewById(R.id.member_lv);
        ListAdapter rows = list.getAdapter();
        // A match counts only when every adapter row has a child view; until then the method
        // returns -1. Callers polling with waitFor therefore retry, and clickInRow can use the
        // index as a child position.
        for (int i = 0; rows != null && list.getChildCount() == rows.getCount() && i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // Request rows are matched by their creator; any other item is taken as a TeamMember
            // and matched by user id.
            if (user.equals(row instanceof OperateRecord ? ((OperateRecord) row).getCreator() : ((TeamMember) row).getUserId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the view showing the text (a swipe menu's button) in the user's row. */
    private static void clickInRow(TeamMemberManagerActivity screen, String user, String shown) {
        // Relies on rowOf having already found the user, because the index is used directly as a
        // child position.
        View row = ((ListView) screen.findViewById(R.id.member_lv)).getChildAt(rowOf(screen, user));
        ArrayList<View> found = new ArrayList<View>();
        // Swipe menu buttons are found by their visible text, and the first match is tapped.
        row.findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void theCaptainApprovesOneRequestRefusesOneAndRemovesAMember() throws Exception {
        // u1003 is a member to be removed later; u1004 applies directly as a seeded pending
        // operation.
        member("t2001", "u1003", "王五", "7");
        applies("u1004", "t2001", System.currentTimeMillis());
        // 李强 applies from 张伟's 找球员 appointment: his app sends its id (WantPlayerDetailActivity.apply)
        server.db.add("appoints", new HZHMap().put("id", 8301L).put("type", 4).put("status", 1).put("creator_id", "u1001")
                .put("reference_id", "t2001"));
        // A second client signs in as u1002 on the port from the global options and sends this
        // apply itself, so the request goes through the server's own handling rather than being
        // seeded.
        OtherUser li = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "13800000002", "123456");
        // scope_id carries the appointment id 8301 as a string. The request list for t2001 must
        // later show u1002, which ties the apply to that appointment's reference_id.
        li.request(0x3070206, "add", new HZHMap().put("target_id", "u1001").put("type", "apply").put("scope", "team")
                .put("scope_id", "8301"));
        li.close();
        syncMyTeams();
        // Item_Member on t2001's detail screen opens the member manager on its members page.
        click(openTeam("t2001", "朝阳猛虎"), R.id.Item_Member);
        final TeamMemberManagerActivity members = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(members, "u1003") >= 0;
            }
        });
        // TV_Right opens a second manager instance that lists pending requests. Both screens stay
        // alive and are polled below.
        click(members, R.id.TV_Right);
        final TeamMemberManagerActivity requests = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(requests, "u1004") >= 0 && rowOf(requests, "u1002") >= 0;
            }
        });
        // agree is called directly with the request's row position; no view is needed.
        requests.agree(null, rowOf(requests, "u1002"));
        clickInDialog(R.id.confirmLayout);
        // approved: 李强 is a member and his request has left the list
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Approval is checked on both sides: u1002 now has a member row for t2001, and the
                // request list has dropped u1002 while still holding u1004.
                return server.db.first("members", m -> "u1002".equals(m.getString("user_id")) && "t2001".equals(m.getString("team_id"))) != null
                        && rowOf(requests, "u1002") < 0 && rowOf(requests, "u1004") >= 0;
            }
        });
        clickInRow(requests, "u1004", requests.getString(R.string.member_manager_reject));
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("operations", "o-u1004").getInt("status", 0) == 1;
            }
        });
        // After approval u1002's request has status 2, unlike the 1 of the refused one, and the
        // refusal created no member row for u1004.
        assertEquals(2, server.db.first("operations", o -> "u1002".equals(o.getString("creator"))).getInt("status", 0));
        assertNull(server.db.first("members", m -> "u1004".equals(m.getString("user_id"))));
        waitFor(() -> rowOf(requests, "u1004") < 0 && rowOf(members, "u1003") >= 0); // the refusal's reply has reached the app

        // Removal uses the member page's swipe button confirmed in the dialog; the wait then finds
        // no row under the id m-t2001-u1003.
        clickInRow(members, "u1003", members.getString(R.string.member_manager_delete));
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("members", "m-t2001-u1003") == null;
            }
        });
    }
    @Test
    public void onlyATeamsAdminsAuditItsRequests() throws Exception {
        // The admin field holds comma-separated ids, and each listed id counts as an admin.
        Team team = new Team();
        team.setAdmin("u1001,u1004");
        assertTrue(TeamMatchHelper.isTeamAdmin(team, "u1004"));
        assertFalse(TeamMatchHelper.isTeamAdmin(team, "u1003"));
        syncMyTeams();
        // Checked by team id after syncMyTeams: u1001 is an admin of t2001 but not of t2002.
        assertTrue(TeamMatchHelper.isTeamAdmin("t2001", "u1001"));
        assertFalse(TeamMatchHelper.isTeamAdmin("t2002", "u1001"));
    }
}
