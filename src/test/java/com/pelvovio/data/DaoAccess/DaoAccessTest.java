/*
 * Exercises the singleton DAO wrappers for teams, members, team matches, team match records and
 * match records against a fresh in-memory greenDAO session. Each test inserts rows through a
 * wrapper and reads them back with its query methods. The assertions pin down replace-by-id,
 * filtering, the difference between a total and a page count, and newest-first ordering. Setup
 * swaps a new DAO into every singleton, so no test sees rows left behind by another.
 */
package com.pelvovio.data.DaoAccess;

import android.app.Application;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.db.DaoMaster;
import com.pelvovio.data.db.DaoSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The local stores (teams, members, match records) through the written DAOs, on an in-memory
 * database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoAccessTest {

    @Before
    public void setUp() {
        // A null database name makes the Android open helper create an in-memory database, which
        // is discarded with the session.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null);
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        // The wrappers are process-wide singletons, so each one must get the new session's DAO
        // before every test, or it would keep writing to the previous test's database.
        TeamAccess.getInstance().setDao(session.getTeamDao());
        TeamMemberAccess.getInstance().setDao(session.getTeamMemberDao());
        TeamMatchRecordAccess.getInstance().setDao(session.getTeamMatchRecordDao());
        MatchRecordAccess.getInstance().setDao(session.getMatchRecordDao());
        TeamMatchAccess.getInstance().setDao(session.getTeamMatchDao());
    }

    /**
     * Builds a team with only id, name and create time set; tests add other fields as they need
     * them.
     */
    private static Team team(String id, String name, long createTime) {
        Team t = new Team();
        t.setId(id);
        t.setName(name);
        t.setCreateTime(createTime);
        return t;
    }

    @Test
    public void teamsAreStoredAndFoundByIdsAndCreateTime() {
        Team a = team("t1", "红队", 100);
        a.setIntroduction("周末踢球");
        a.setTeamNumber(11);
        TeamAccess.getInstance().insertOrReplace(new Team[]{a, team("t2", "蓝队", 200), team("t3", "白队", 300)});
        a.setName("红队新");
        // The second insert has the same id, so it replaces row t1. The introduction and team
        // number set before the batch insert survive because they are still on the object.
        TeamAccess.getInstance().insertOrReplace(a);

        Team read = TeamAccess.getInstance().getTeamById("t1");
        assertEquals("红队新", read.getName());
        assertEquals("周末踢球", read.getIntroduction());
        assertEquals(11, read.getTeamNumber());

        SearchTeamParam byIds = new SearchTeamParam();
        byIds.setIds(Arrays.asList("t1", "t3"));
        // Asking for ids t1 and t3 matches exactly those two rows, so the total is 2.
        TeamArrayResp resp = TeamAccess.getInstance().getTeams(byIds);
        assertEquals(2, resp.getTotal());

        SearchTeamParam byTime = new SearchTeamParam();
        // A create start time of 150 excludes t1 (100) and keeps t2 (200) and t3 (300). The total
        // counts both, while the limit of 1 caps the returned count at 1.
        byTime.setCreateStartTime(150L);
        byTime.setLimit(1);
        resp = TeamAccess.getInstance().getTeams(byTime);
        assertEquals(2, resp.getTotal());
        assertEquals(1, resp.getCount());

        TeamAccess.getInstance().deleteTeam("t2");
        assertNull(TeamAccess.getInstance().getTeamById("t2"));
    }

    @Test
    public void membersAreFilteredByTeamAndStatus() {
        TeamMember m1 = new TeamMember("m1", "t1", "u1", 1, "阿明", null, "10", "前锋");
        TeamMember m2 = new TeamMember("m2", "t1", "u2", 0, "小李", null, "7", "中场");
        TeamMember m3 = new TeamMember("m3", "t2", "u1", 1, "阿明", null, "9", "前锋");
        TeamMemberAccess.getInstance().insertOrReplace(new TeamMember[]{m1, m2, m3});

        SearchTeamMemberParam p = new SearchTeamMemberParam();
        p.setTeamId("t1");
        p.setStatus(1);
        // Team t1 with status 1 matches only m1, since m2 has status 0 and m3 belongs to t2.
        TeamMember[] found = TeamMemberAccess.getInstance().getTeamMemberDetailInfo(p).getResult();
        assertEquals(1, found.length);
        assertEquals("10", found[0].getShirtNumber());

        // After team t1's members are deleted, only m3 still carries user u1, so the search by
        // user totals 1.
        TeamMemberAccess.getInstance().deleteByTeamId("t1");
        SearchTeamMemberParam byUser = new SearchTeamMemberParam();
        byUser.setUserId("u1");
        assertEquals(1, TeamMemberAccess.getInstance().getTeamMemberDetailInfo(byUser).getTotal());
    }

    @Test
    public void finishedMatchesComeAPageAtATime() {
        TeamMatch[] matches = new TeamMatch[3];
        for (int i = 0; i < 3; i++) {
            matches[i] = new TeamMatch();
            matches[i].setId("g" + i);
            matches[i].setStatus(2);
            // Start times are 1000, 2000 and 3000 for g0, g1 and g2.
            matches[i].setStartTime(1000 * (i + 1));
        }
        TeamMatchAccess.getInstance().insertOrReplace(matches);
        // All three matches have status 2, so the total is 3. The call with 2 and 2 returns one
        // row, g0, the earliest start, which means the listing runs newest first and this page
        // lies past g2 and g1.
        TeamMatchArrayResp page = TeamMatchAccess.getInstance().getMatchByStatus(Arrays.asList(2), 2, 2);
        assertEquals(3, page.getTotal());
        assertEquals(1, page.getCount());
        assertEquals("g0", page.getResult()[0].getId());
    }

    private static TeamMatchRecord record(long id, String userId, int status, long startTime) {
        TeamMatchRecord r = new TeamMatchRecord();
        r.setId(id);
        r.setUserId(userId);
        r.setStatus(status);
        r.setStartTime(startTime);
        return r;
    }

    @Test
    public void matchRecordsComeNewestFirst() {
        TeamMatchRecordAccess tmr = TeamMatchRecordAccess.getInstance();
        // User u1 has finished records 1 (start 1000) and 3 (start 2000) and an unfinished record
        // 2. User u2 has record 4, which has the latest start of all.
        tmr.insertOrReplace(new TeamMatchRecord[]{record(1, "u1", 2, 1000), record(2, "u1", 1, 3000),
                record(3, "u1", 2, 2000), record(4, "u2", 2, 5000)});
        TeamMatchRecord[] finished = tmr.getRecordsInfoOfFinishedByUserId("u1", 0, 10).getResult();
        // Only status 2 counts as finished, and the newer start comes first, so the order is 3
        // then 1. Record 4 is left out because it belongs to u2.
        assertEquals(3, finished[0].getId());
        assertEquals(1, finished[1].getId());
        // The near record is taken across all users; record 4 has the latest start time, 5000.
        assertEquals(4, tmr.getMyNearRecordInfo().getId());
        assertEquals(1, tmr.getRecordInfoById(2).getStatus());

        SearchTeamMatchRecordParam byUser = new SearchTeamMatchRecordParam();
        byUser.setUserId("u2");
        TeamMatchRecord[] ofU2 = tmr.getMatchRecordDetailInfo(byUser).getResult();
        assertEquals(1, ofU2.length);
        assertEquals(4, ofU2[0].getId());

        MatchRecordAccess mr = MatchRecordAccess.getInstance();
        // Record 7 is inserted twice, yet the count stays 3, so the second insert replaced the
        // first instead of adding a row.
        mr.insetMatchInfos(new MatchRecord[]{new MatchRecord(5), new MatchRecord(6), new MatchRecord(7)});
        mr.insetMatchInfos(new MatchRecord[]{new MatchRecord(7)});
        assertEquals(3, mr.getCount());
        // With 7, 6, 5 in descending order, skipping one and taking one leaves 6. The most recent
        // record is 7.
        assertEquals(6, mr.queryMatchs(1, 1).get(0).getId());
        assertEquals(7, mr.queryRecentMatch().getId());
    }
}
