/*
 * Robolectric tests of the team detail screen, the list of a user's teams and a team's group chat.
 * Each test seeds rows into server.db, opens a screen through the app's own navigation, and then
 * polls with waitFor until the screen's asynchronous loads have filled the views. Helpers such as
 * caller, openStarted, text, texts, click, type, syncMyTeams and openTeam come from the shared
 * screen-test base. openStarted picks up the activity that the preceding click or navigation call
 * asked to start.
 */
package com.pelvovio.presentation.view.activity.team;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.torletor.presentation.view.activity.chat.ChatActivity;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailActivityNewTest extends PelvovioScreenTest {

    @Test
    public void aTeamShowsItsNameResultsAndCompetitions() throws Exception {
        // Makes u1002 a member of t2001 before the detail screen loads the team.
        server.db.add("members", new HZHMap().put("id", "m3003").put("team_id", "t2001").put("user_id", "u1002")
                .put("nickname", "李强").put("team_no", "5").put("status", 1));
        // The loop runs for ids 7102 and 7103. Two sessions in league 7001 therefore list t2001 in
        // their teams array, which is the count the competition list must reach at the end.
        for (long id = 7102; id <= 7103; id++) {
            server.db.add("sessions", new HZHMap().put("id", id).put("league_id", 7001L).put("name", "赛季" + id).put("status", 3)
                    .put("teams", HZHArray.fromList(java.util.Arrays.<com.telnevan.ICoder>asList(new HZHString("t2001")))));
        }
        Team team = new Team();
        team.setId("t2001");
        // The Team passed to the navigator carries only its id, so the name and figures shown must
        // come from loading.
        PBNavigator.getInstance().goTeamDetail(caller(), team);
        final TeamDetailActivityNew screen = openStarted();
        // Waits for both the loaded name and an attached adapter; the adapter's row count is
        // checked separately at the end.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "朝阳猛虎".equals(text(screen, R.id.NameView))
                        && ((ListView) screen.findViewById(R.id.CompetitionListView)).getAdapter() != null;
            }
        });
        assertEquals("1/0/0", text(screen, R.id.v_f_l_num));
        assertEquals("100%", text(screen, R.id.wining_probability_num));
        waitFor(() -> ((ListView) screen.findViewById(R.id.CompetitionListView)).getAdapter().getCount() == 2); // the adapter is set before its request
    }

    @Test
    public void myTeamsListsEveryTeamTheUserPlaysIn() throws Exception {
        // Adds u1001 to t2002, so the list must show t2002 as well as t2001, the team the user
        // already plays in.
        server.db.add("members", new HZHMap().put("id", "m3004").put("team_id", "t2002").put("user_id", "u1001")
                .put("nickname", "张伟").put("team_no", "11").put("status", 1));
        // Synced first so that the new membership is known when the list opens.
        syncMyTeams();
        // MY_TEAM selects the list of teams that the given user, u1001, plays in.
        TeamListActivity.startActivity(caller(), TeamListActivity.MY_TEAM, "u1001");
        final TeamListActivity list = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // texts(list) is read again on every poll because rows arrive asynchronously.
                return texts(list).contains("朝阳猛虎") && texts(list).contains("海淀雄鹰");
            }
        });
    }

    @Test
    public void aTeamsGroupChatIsNamedAfterTheTeamInItsTitleAndOnItsMessagesRow() throws Exception {
        syncMyTeams();
        // The home screen is built and kept running before the chat opens, so that its
        // conversations tab later holds the conversation this test creates.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears whatever the home screen queued at start-up, so that openStarted below receives
        // the ChatActivity started by the chat item.
        shadowOf(app).clearNextStartedActivities();
        click(openTeam("t2001", "朝阳猛虎"), R.id.Item_Chat);
        ChatActivity chat = openStarted();
        // The chat's title must be the team's name.
        assertEquals("朝阳猛虎", text(chat, R.id.TV_Title));
        type(chat, R.id.chat_input_et, "周六训练改到下午");
        click(chat, R.id.chat_send_btn);

        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(3).performClick();
        // The click on bottom-bar index 3 just above selects the conversations tab, whose
        // content_lv is read here.
        final ListView sessions = (ListView) home.getCurrentFragment().getView().findViewById(R.id.content_lv);
        // Draws each row through the adapter and stops at the first row whose content is the sent
        // message. That row's name must be the team name; returning false keeps waitFor polling
        // until the message arrives.
        waitFor(() -> {
            for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
                View row = sessions.getAdapter().getView(i, null, sessions);
                if ("周六训练改到下午".equals(((TextView) row.findViewById(R.id.content_tv)).getText().toString())) {
                    return "朝阳猛虎".equals(((TextView) row.findViewById(R.id.nicName)).getText().toString());
                }
            }
            return false;
        });
    }
}
