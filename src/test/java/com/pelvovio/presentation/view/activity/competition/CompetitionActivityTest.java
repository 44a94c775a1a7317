/*
 * Walks the season screens: the season list, a season's detail with its info and history, its
 * teams, schedule and rank boards, and a team's seasons and schedule. A second season of league
 * 7001 is added before each test, so lists of that league's seasons hold two entries. The tests
 * wait for texts and adapter contents instead of reading them at once, because each screen fills
 * them after its data loads. The detail stays open under the screens it starts, so its items are
 * clicked one after another.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.widget.Adapter;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.PlayerRank;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.TeamRank;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CompetitionActivityTest extends MatchScreenTest {

    @Before
    public void aSecondSeason() {
        // Season 7102 joins league 7001 with two teams, t2001 and t2002.
        server.db.add("sessions", new HZHMap().put("id", 7102L).put("league_id", 7001L).put("name", "2025赛季")
                .put("start_date", "2025-03-01").put("end_date", "2025-11-30").put("area", "北京").put("rule", 7).put("status", 2)
                .put("teams", HZHArray.fromList(Arrays.<ICoder>asList(new HZHString("t2001"), new HZHString("t2002")))));
    }

    @Test
    public void theSeasonsListOpensADetailWithItsInfoAndHistory() throws Exception {
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        // The list holds both seasons of the league.
        Adapter seasons = listOf(list, 2);
        waitForText(list, "北京 | 2026-03-01 - 2026-11-30"); // the seeded season's card: its area and format
        waitForText(list, "七人制 | " + app.getString(R.string.LeagueMatch) + "双循环");
        // Clicks position 1, and the detail's check uses the season the adapter holds at that same
        // position, so the test does not depend on season order.
        list.handleItemClick(null, 1, 0);
        CompetitionDetailActivity detail = openStarted();
        waitForText(detail, ((Session) seasons.getItem(1)).getName());

        detail.findViewById(R.id.MoreInfoView).performClick();
        CompetitionInfoActivity info = openStarted();
        waitForText(info, ((Session) seasons.getItem(1)).getName());

        // Opened straight through the navigator with 7001, the league both seasons share.
        PBNavigator.getInstance().goCompetitionHistory(detail, 7001L);
        listOf(openStarted(), 2);
    }

    @Test
    public void aSeasonsMoreHistoryListsTheSeasonsOfItsLeague() throws Exception {
        PBNavigator.getInstance().goCompetitionDetail(caller(), 7101L);
        CompetitionDetailActivity detail = openStarted();
        waitForText(detail, "2026赛季");
        detail.findViewById(R.id.MoreHistoryView).performClick();
        listOf(openStarted(), 2);
    }

    @Test
    public void aSeasonShowsItsTeamsScheduleAndRanksInOrder() throws Exception {
        PBNavigator.getInstance().goCompetitionDetail(caller(), 7101L);
        CompetitionDetailActivity detail = openStarted();
        waitForText(detail, "2026赛季");

        detail.findViewById(R.id.Item_Team).performClick();
        listOf(openStarted(), 2);
        detail.findViewById(R.id.Item_Schedule).performClick();
        CompetitionScheduleActivity schedule = openStarted();
        waitForText(schedule, "海淀雄鹰");
        // The round label comes from ConvertUtil for round 2, so the check follows whatever
        // wording it returns.
        waitForText(schedule, ConvertUtil.getRoundName(app, 2));
        detail.findViewById(R.id.Item_PointsRank).performClick();
        Adapter points = listOf(openStarted(), 2);
        // The first row of the points board must be t2001's team name.
        assertEquals("朝阳猛虎", ((TeamRank) points.getItem(0)).getTeamName());
        detail.findViewById(R.id.Item_PlayerRank).performClick();
        CompPlayerRankActivity playerRank = openStarted();
        Adapter players = listOf(playerRank, 2);
        assertEquals("张伟", ((PlayerRank) players.getItem(0)).getPlayerName());
        waitForText(playerRank, app.getString(R.string.PlayerRankScores)); // the board's tab, in the app's word
    }

    @Test
    public void aTeamsSeasonsAndItsSchedule() throws Exception {
        Team team = new Team();
        team.setId("t2001");
        team.setName("朝阳猛虎");
        PBNavigator.getInstance().goTeamCompetitions(caller(), team);
        Adapter seasons = listOf(openStarted(), 2);

        PBNavigator.getInstance().goTeamCompSchedules(caller(), team, (Session) seasons.getItem(0), null, 1);
        final TeamCompScheduleActivity schedule = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once the schedule screen has added at least one child to its container.
                return ((android.view.ViewGroup) schedule.findViewById(R.id.Container)).getChildCount() > 0;
            }
        });
    }
}
