/*
 * Checks how chat sessions reach the message tab of HomeActivity and the group session screen.
 * received stores a team-scope text from u1003 in the chat manager, stamped the given milliseconds
 * ago; two of them, for t2001 and t2002, must gather into one row on the tab, whose click opens
 * GroupSessionActivity listing both sessions. The other tests recreate the group screen and check
 * that chats from two users each get their own row.
 */
package com.pelvovio.presentation.view.activity.message;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupSessionActivityTest extends MiscScreenTest {

    /** A text of a team's session (scope "team") that u1001 received earlier, as the chat store keeps it. */
    private static void received(String team, String text, long ago) {
        // The message is addressed to the team id, so it belongs to that team's session, and
        // STATUS_RECEIVED makes it an incoming message.
        TransoContext.getInstance().getChatManager().putMessage(new ChatMessage.Builder(text).scope("team").type(ChatMessage.TYPE_TEXT)
                .from("u1003").to(team).timestamp(System.currentTimeMillis() - ago).status(ChatMessage.STATUS_RECEIVED).build());
    }

    @Test
    public void theTeamSessionsGatherUnderOneRowThatOpensThem() throws Exception {
        received("t2001", "周六训练改到下午", 60000);
        received("t2002", "周日约赛", 30000);

        // The child at index 3 of BottomBar is clicked to reach the message tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(3).performClick();
        String teamGroup = home.getString(R.string.scope_group_team);
        waitFor(() -> screenShows(home, teamGroup));
        ListView sessions = (ListView) home.getCurrentFragment().getView().findViewById(R.id.content_lv);
        // The two team sessions must gather under a single row.
        assertEquals(1, sessions.getAdapter().getCount());
        // Earlier started intents are cleared, so openStarted takes the activity that this row
        // click starts.
        shadowOf(app).clearNextStartedActivities();
        sessions.performItemClick(null, 0, 0);

        GroupSessionActivity group = openStarted();
        waitFor(() -> items(group, R.id.content_lv).size() == 2);
        assertEquals(teamGroup, group.getTitle().toString());
        waitFor(() -> screenShows(group, "周六训练改到下午") && screenShows(group, "周日约赛"));
    }

    /** Recreated, as on a rotation, the group shows its two team sessions in one list. */
    @Test
    public void aRecreatedTeamGroupShowsItsSessionsOnce() throws Exception {
        received("t2001", "周六训练改到下午", 60000);
        received("t2002", "周日约赛", 30000);
        PBNavigator.getInstance().goGroupSession(caller(), "team");
        Intent started = shadowOf(app).getNextStartedActivity();
        // recreate() runs the destroy and create cycle of a rotation; afterwards Container must
        // hold one child, not a second copy of the list.
        GroupSessionActivity group = Robolectric.buildActivity(GroupSessionActivity.class, started).setup().recreate().get();
        waitFor(() -> items(group, R.id.content_lv).size() == 2);
        assertEquals(1, ((ViewGroup) group.findViewById(R.id.Container)).getChildCount());
    }

    /** Chats from two users show as two rows of the 消息 tab, each with its last message. */
    @Test
    public void chatsFromTwoUsersShowAsTwoRows() throws Exception {
        // Unlike received, these messages are built with user() and come from two different
        // senders to u1001.
        TransoContext.getInstance().getChatManager().putMessage(new ChatMessage.Builder("周六踢球吗").user().from("u1003").to("u1001")
                .timestamp(System.currentTimeMillis() - 60000).status(ChatMessage.STATUS_RECEIVED).build());
        TransoContext.getInstance().getChatManager().putMessage(new ChatMessage.Builder("几点集合").user().from("u1004").to("u1001")
                .timestamp(System.currentTimeMillis() - 30000).status(ChatMessage.STATUS_RECEIVED).build());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(3).performClick();
        // The test waits for the later message and then asserts the earlier one, so both rows must
        // be on the screen.
        waitFor(() -> screenShows(home, "几点集合"));
        assertTrue(screenShows(home, "周六踢球吗"));
    }
}
