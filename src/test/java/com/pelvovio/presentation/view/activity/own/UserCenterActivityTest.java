/*
 * Robolectric tests of the user centre screen, run against the test server and seeded users from
 * MiscScreenTest. Each test opens a centre through the social navigator and then waits until the
 * nickname view shows the expected name, so later steps act on loaded data. The first test follows
 * u1002 as u1001, then checks which screens the chat, team and post rows start. The second
 * blacklists u1002 from the info dialog and finds that user on the blacklist screen. The last
 * opens u1001's own centre.
 */
package com.pelvovio.presentation.view.activity.own;

import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.setting.BlackListActivity;
import com.pelvovio.presentation.view.activity.team.TeamListActivity;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.chat.ChatActivity;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest extends MiscScreenTest {

    /**
     * Asks the navigator for the user's home, takes the activity that start produced, and blocks
     * until the userName view equals nickName, because the name is filled in after the screen
     * starts.
     */
    private UserCenterActivity open(String userId, final String nickName) throws Exception {
        SocialNavigator.getInstance().goUserHome(app, userId);
        final UserCenterActivity screen = openStarted();
        waitFor(() -> nickName.equals(text(screen, R.id.userName)));
        return screen;
    }

    /**
     * Each call takes one queued start intent off Robolectric's queue, so every click that starts
     * a screen must be followed by exactly one call, in the same order.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void anotherUsersCentreFollowsChatsAndListsTeamsAndPosts() throws Exception {
        UserCenterActivity screen = open("u1002", "李强");
        screen.findViewById(R.id.follow_action).performClick();
        // The follow is checked on the server by polling the follows table for a u1001 to u1002
        // row, not by trusting the button.
        waitFor(() -> server.db.first("follows", f -> "u1001".equals(f.getString("from")) && "u1002".equals(f.getString("to"))) != null);
        // The button text switches to the cancel-attention string only after the follow has been
        // stored.
        waitFor(() -> screen.getString(R.string.user_center_cancel_attention).equals(text(screen, R.id.follow_action)));
        screen.findViewById(R.id.send_msg_action).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted());
        screen.findViewById(R.id.team_rl).performClick();
        assertEquals(TeamListActivity.class.getName(), nextStarted());
        screen.findViewById(R.id.dynamic_ll).performClick();
        assertEquals(com.pelvovio.presentation.view.activity.find.PBLifeCircleActivity.class.getName(), nextStarted());
    }

    @Test
    public void aUserBlackListedFromTheCentreShowsInTheBlackList() throws Exception {
        UserCenterActivity screen = open("u1002", "李强");
        screen.findViewById(R.id.userInfo_tv).performClick();
        // Clicking this option in the latest dialog is what adds the blacklist row that the next
        // line waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_getPic_camera_tv).performClick();
        waitFor(() -> server.db.first("blacklist", b -> "u1001".equals(b.getString("owner")) && "u1002".equals(b.getString("userId"))) != null);

        // A fresh blacklist screen is started after the server insert, so its list is loaded with
        // the new row.
        BlackListActivity.startActivity(caller());
        final BlackListActivity list = openStarted();
        waitFor(() -> items(list, R.id.lv).size() == 1);
        assertEquals("李强", ((User) items(list, R.id.lv).get(0)).getNickName());
    }

    @Test
    public void myOwnCentreShowsMyDataAndOpensItsEditing() throws Exception {
        UserCenterActivity screen = open("u1001", "张伟");
        waitFor(() -> "简介：周末踢球".equals(text(screen, R.id.introduction))); // the cached user shows first, the backend's follows
        // On one's own centre the follow and message row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.send_follow_action_ll).getVisibility());
        // On one's own centre, tapping the info view opens editing instead of the dialog that
        // another user's centre shows.
        screen.findViewById(R.id.userInfo_tv).performClick();
        assertEquals(EditUserDataActivity.class.getName(), nextStarted());
    }
}
