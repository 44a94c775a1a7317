/*
 * Tests of the captain's more screen for team t2001: renaming the team, keeping a new name when
 * the edit screen is rebuilt, handing the captaincy to a member, and dismissing the team. Every
 * test reaches the screen through openMore. It adds two members, syncs, opens the team detail and
 * presses its settings until the detail screen starts the next activity. Results between screens
 * are handed over by hand with receiveResult, and each change is confirmed by polling server.db.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The captain's more screen of 朝阳猛虎 (t2001, captain u1001) with members 王五 and 赵六. */
@RunWith(RobolectricTestRunner.class)
public class TeamMoreForCaptainActivityTest extends PelvovioScreenTest {

    private TeamMoreForCaptainActivity openMore() throws Exception {
        member("t2001", "u1003", "王五", "7");
        member("t2001", "u1004", "赵六", "9");
        syncMyTeams();
        Team team = new Team();
        team.setId("t2001");
        PBNavigator.getInstance().goTeamDetail(caller(), team);
        final TeamDetailActivityNew detail = openStarted();
        // A bare View with the SettingBTN id is enough to drive the detail screen's onClick
        // without locating its real button.
        final View settings = new View(detail);
        settings.setId(R.id.SettingBTN);
        // the settings answer once the screen holds the captain's own member record
        waitFor(new Callable<Boolean>() {
            // The click is repeated on each poll because it starts nothing until the screen is
            // ready. peekNextStartedActivity leaves the queued intent in place for openStarted to
            // take.
            public Boolean call() {
                detail.onClick(settings);
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // For the captain this yields the captain's screen; the member tests get
        // TeamMoreForMemberActivity from the same steps.
        return openStarted();
    }

    @Test
    public void theCaptainRenamesTheTeam() throws Exception {
        TeamMoreForCaptainActivity more = openMore();
        assertEquals("朝阳猛虎", text(more, R.id.team_name));
        click(more, R.id.edit_team_info_rl);
        EditTeamInfoActivity edit = openStarted();
        click(edit, R.id.teamName_rl);
        // Peeked rather than taken, so openStarted still finds the name screen and this intent can
        // later be paired with its result.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        final ModifyTeamNameActivity name = openStarted();
        // A one-character name is refused with the hint toast, and the screen stays open for a
        // second try.
        type(name, R.id.edt_nic, "虎");
        name.rightTextClick(null);
        waitForToast(name.getString(R.string.edit_team_info_name_hint));
        type(name, R.id.edt_nic, "朝阳猛虎联队");
        name.rightTextClick(null);
        // Robolectric does not hand a finished activity's result back to its caller on its own, so
        // the name screen's result intent is given to the edit screen here.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        click(edit, R.id.save_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "朝阳猛虎联队".equals(server.db.byId("teams", "t2001").getString("name"));
            }
        });
    }

    @Test
    public void aNewNameSurvivesTheEditScreenBeingRestored() throws Exception {
        click(openMore(), R.id.edit_team_info_rl);
        Intent started = shadowOf(app).getNextStartedActivity();
        Parcel delivered = Parcel.obtain(); // the intent as Android keeps it to start the screen again
        // Written to a parcel now and read back later, so the rebuilt screen gets a copy of its
        // start intent rather than the same object.
        started.writeToParcel(delivered, 0);
        ActivityController<EditTeamInfoActivity> edit = Robolectric.buildActivity(EditTeamInfoActivity.class, started).setup();
        click(edit.get(), R.id.teamName_rl);
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The new name arrives under the extra "name", as the edit screen expects from the name
        // screen.
        shadowOf(edit.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("name", "朝阳猛虎联队"));
        Bundle saved = new Bundle();
        edit.saveInstanceState(saved); // the app is ended in the background; its screen comes back
        // Rewinds the parcel, because createFromParcel reads from the current position.
        delivered.setDataPosition(0);
        // A fresh activity, built from the copied intent and restored from the saved bundle, must
        // still hold the new name that the save below sends.
        EditTeamInfoActivity again = Robolectric.buildActivity(EditTeamInfoActivity.class,
                Intent.CREATOR.createFromParcel(delivered)).setup(saved).get();
        click(again, R.id.save_btn);
        waitFor(() -> "朝阳猛虎联队".equals(server.db.byId("teams", "t2001").getString("name")));
    }

    @Test
    public void theNamePageOpenedThroughItsHelperAnswersItsCaller() throws Exception {
        Activity caller = caller();
        // The helper starts the name screen for a result and passes the request code 7 through
        // unchanged.
        ModifyTeamNameActivity.startActivity(caller, "朝阳猛虎", 7);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, asked.requestCode);
    }

    @Test
    public void theCaptainHandsTheTeamToAMember() throws Exception {
        click(openMore(), R.id.transfer_captain_rl);
        final TransferCaptainActivity transfer = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(transfer).contains("王五") && texts(transfer).contains("赵六");
            }
        });
        // Position 1 must be u1004's row, since the wait below expects admin to become u1004.
        transfer.handleItemClick(null, 1, 0);
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Handing over the team rewrites its admin field to the new captain's id alone.
                return "u1004".equals(server.db.byId("teams", "t2001").getString("admin"));
            }
        });
    }

    @Test
    public void theCaptainDismissesTheTeam() throws Exception {
        click(openMore(), R.id.dismiss_team);
        clickInDialog(R.id.confirmLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Dismissal deletes the team row and, as the next check shows, every member row of
                // t2001.
                return server.db.byId("teams", "t2001") == null;
            }
        });
        assertNull(server.db.first("members", m -> "t2001".equals(m.getString("team_id"))));
        // isMyTeam is polled on its own because it reflects the app's state, not server.db.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !TeamMatchHelper.isMyTeam("t2001");
            }
        });
    }
}
