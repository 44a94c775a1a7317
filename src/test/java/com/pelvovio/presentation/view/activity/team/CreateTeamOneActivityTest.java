/*
 * Covers team creation across its two steps, invitations, joining by invitation code, and two
 * badge-upload paths through the gallery and crop. Results from the badge picker, gallery and crop
 * screens are delivered by hand with receiveResult, after the intent each screen started is
 * captured. Created teams are found on the test server by name. The @Before step empties
 * FileProvider's static cache so that each test resolves its own folders.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dortera.transo.TransoContext;
import com.pelvovio.AppHost;
import com.pelvovio.OtherUser;
import com.pelvovio.R;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;
import com.torletor.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a team with a system badge (steps one and two), then invite two friends; another user joins with its code. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamOneActivityTest extends PelvovioScreenTest {

    /** The file provider keeps the folders of the first test that used it for the process; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // Reaches the private static sCache map by reflection and clears it; the field name must
        // match the one in the support library in use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aTeamIsCreatedWithASystemBadgeAndTwoFriendsAreInvited() throws Exception {
        PBNavigator.getInstance().goCreateTeam(caller());
        CreateTeamOneActivity one = openStarted();
        // Tapping next before a badge is chosen is refused with a toast.
        click(one, R.id.TV_Right);
        waitForToast(one.getString(R.string.upload_badge_not_upload));

        click(one, R.id.badge);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSystemBadge).performClick();
        // peek keeps the picker intent queued for openStarted, and the saved copy is later used to
        // answer the request.
        Intent pick = shadowOf(app).peekNextStartedActivity();
        final SystemBadgeActivity badges = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the badge grid has loaded its two entries.
                return ((GridView) badges.findViewById(R.id.gridview)).getAdapter().getCount() == 2;
            }
        });
        // Choosing the second badge sets the picker's result intent, which is then returned to
        // step one as if the picker had finished.
        badges.handleItemClick(null, 1, 0);
        Intent chosen = shadowOf(badges).getResultIntent();
        shadowOf(one).receiveResult(pick, Activity.RESULT_OK, chosen);
        type(one, R.id.TeamNameView, "东城闪电");
        click(one, R.id.TV_Right);
        CreateTeamTwoActivity two = openStarted();
        // the home colour is picked from the grid: its second swatch is stored as bit 2
        click(two, R.id.Item_HomeColor);
        ViewGroup grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ColorGrid);
        // The main looper is idled so that pending UI work runs before a swatch child is looked up
        // in the grid.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.getChildAt(1).findViewById(R.id.ColorView).performClick();
        click(two, R.id.TV_Right);
        final HZHMap[] team = new HZHMap[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The found row is stored in the array inside the condition, so later assertions
                // can use it.
                return (team[0] = server.db.first("teams", t -> "东城闪电".equals(t.getString("name")))) != null;
            }
        });
        // The stored badge is exactly the value the picker returned under SYSTEM_RESULT.
        assertEquals(chosen.getStringExtra(SystemBadgeActivity.SYSTEM_RESULT), team[0].getString("badge"));
        assertEquals(2, team[0].getInt("home_uniform"));

        // Creating the team opens the invite screen next.
        final InviteTeamMemberActivity invite = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the invite button exists and the friend list has loaded.
                return invite.findViewById(R.id.invite_tv) != null && texts(invite).contains("赵六");
            }
        });
        click(invite, R.id.invite_tv);
        // Inviting with nobody selected is refused.
        waitForToast("请选择邀请对象");
        // two friends chosen from the list, then invited
        invite.invite(null, 0);
        invite.invite(null, 1);
        click(invite, R.id.invite_tv);
        waitForToast(invite.getString(R.string.invite_member_invite_success));
        // There must be two invitation operations scoped to the new team, and u1004 must be the
        // target of one of them.
        assertEquals(2, server.db.all("operations", o -> "invitation".equals(o.getString("type"))
                && team[0].getString("id").equals(o.getString("scope_id"))).size());
        assertNotNull(server.db.first("operations", o -> "u1004".equals(o.getString("target_id"))));

        // the team's page shows its invitation code, with which another user joins
        final TeamDetailActivityNew page = openTeam(team[0].getString("id"), "东城闪电");
        // The code view shows the prefix followed by six word characters.
        waitFor(() -> text(page, R.id.CodeView).matches("邀请码：\\w{6}"));
        // A second client logs in as 13800000002 on the server's port and sends a join request
        // with the team id and the code without its prefix; closing it ends that session.
        OtherUser li = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "13800000002", "123456");
        li.request(0x3300006, "add", new HZHMap().put("team_id", team[0].getString("id"))
                .put("invitation_code", text(page, R.id.CodeView).substring("邀请码：".length())));
        li.close();
        // The join shows up as a members row for u1002 in the new team.
        assertNotNull(server.db.first("members", m -> "u1002".equals(m.getString("user_id")) && team[0].getString("id").equals(m.getString("team_id"))));
    }

    @Test
    public void aBadgeFromTheAlbumIsUploadedWhenNextIsTappedAtOnce() throws Exception {
        // Uploads go to the test server, so the badge URL checked below lies under its files path.
        AppHost.uploadTo(app, server.httpBase());
        PBNavigator.getInstance().goCreateTeam(caller());
        CreateTeamOneActivity one = openStarted();
        click(one, R.id.badge);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent album = shadowOf(one).getNextStartedActivityForResult().intent;
        // The gallery result carries a file URI for a picture, and the screen answers it by
        // starting a crop for a result.
        shadowOf(one).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.picture(app, "badge.png"))));
        Intent crop = shadowOf(one).getNextStartedActivityForResult().intent;
        // The crop writes to the URI in EXTRA_OUTPUT; the test does the crop's part by moving the
        // picture under that name into the temp root before returning.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppHost.picture(app, "badge.png").renameTo(new File(FileUtil.getTempRoot(), out.getLastPathSegment()));
        shadowOf(one).receiveResult(crop, Activity.RESULT_OK, new Intent());
        type(one, R.id.TeamNameView, "东城闪电");
        click(one, R.id.TV_Right); // before the badge is drawn
        // Step two is opened and submitted straight away.
        click(openStarted(), R.id.TV_Right);
        final HZHMap[] team = new HZHMap[1];
        waitFor(() -> (team[0] = server.db.first("teams", t -> "东城闪电".equals(t.getString("name")))) != null);
        // The badge was uploaded: it is a URL under the server's files path.
        assertTrue(team[0].getString("badge").startsWith(server.httpBase() + "files/"));
    }

    @Test
    public void aBadgeCroppedWhileTheScreenWasEndedIsUploaded() throws Exception {
        AppHost.uploadTo(app, server.httpBase());
        PBNavigator.getInstance().goCreateTeam(caller());
        Intent started = shadowOf(app).getNextStartedActivity();
        // Builds step one from the intent the navigator started, and keeps the controller so its
        // state can be saved.
        ActivityController<CreateTeamOneActivity> one = Robolectric.buildActivity(CreateTeamOneActivity.class, started).setup();
        click(one.get(), R.id.badge);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent album = shadowOf(one.get()).getNextStartedActivityForResult().intent;
        shadowOf(one.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.picture(app, "badge.png"))));
        Intent crop = shadowOf(one.get()).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppHost.picture(app, "badge.png").renameTo(new File(FileUtil.getTempRoot(), out.getLastPathSegment()));
        Bundle saved = new Bundle();
        one.saveInstanceState(saved); // the app is ended while the crop screen is in front; its screen comes back
        // A new instance is restored from the saved bundle and receives the crop result, so the
        // test passes only if the crop's output path survives the state save and the badge is
        // still uploaded.
        CreateTeamOneActivity again = Robolectric.buildActivity(CreateTeamOneActivity.class, started).setup(saved).get();
        shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent());
        type(again, R.id.TeamNameView, "东城闪电");
        click(again, R.id.TV_Right);
        click(openStarted(), R.id.TV_Right);
        final HZHMap[] team = new HZHMap[1];
        waitFor(() -> (team[0] = server.db.first("teams", t -> "东城闪电".equals(t.getString("name")))) != null);
        assertTrue(team[0].getString("badge").startsWith(server.httpBase() + "files/"));
    }
}
