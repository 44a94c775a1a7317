package com.pelvovio.presentation.view.activity.team;

import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailActivityNewTest extends PelvovioScreenTest {

    @Test
    public void aTeamShowsItsNameResultsAndCompetitions() throws Exception {
        server.db.add("members", new HZHMap().put("id", "m3003").put("team_id", "t2001").put("user_id", "u1002")
                .put("nickname", "李强").put("team_no", "5").put("status", 1));
        for (long id = 7102; id <= 7103; id++) {
            server.db.add("sessions", new HZHMap().put("id", id).put("league_id", 7001L).put("name", "赛季" + id).put("status", 3)
                    .put("teams", HZHArray.fromList(java.util.Arrays.<com.telnevan.ICoder>asList(new HZHString("t2001")))));
        }
        Team team = new Team();
        team.setId("t2001");
        PBNavigator.getInstance().goTeamDetail(caller(), team);
        final TeamDetailActivityNew screen = openStarted();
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
        server.db.add("members", new HZHMap().put("id", "m3004").put("team_id", "t2002").put("user_id", "u1001")
                .put("nickname", "张伟").put("team_no", "11").put("status", 1));
        syncMyTeams();
        TeamListActivity.startActivity(caller(), TeamListActivity.MY_TEAM, "u1001");
        final TeamListActivity list = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("朝阳猛虎") && texts(list).contains("海淀雄鹰");
            }
        });
    }
}
