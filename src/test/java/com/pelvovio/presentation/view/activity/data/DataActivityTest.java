/*
 * Checks the data screens and the match view models against games and records in the test server's
 * store. seed adds six games of team t2001 around a fixed now, with statuses 1, -1 and 2, plus a
 * training record for u1001. The tests open the data, last-game and next-game screens and compare
 * the listed game ids in order. The last test calls the view models directly with a Seen observer
 * and stops the server partway, so it starts it again before returning.
 */
package com.pelvovio.presentation.view.activity.data;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.viewmodel.HomeFragmentModel;
import com.pelvovio.presentation.viewmodel.UploadSyncDataViewModel;
import com.pelvovio.presentation.viewmodel.match.MatchHistoryModel;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest extends MatchScreenTest {
    private static final long DAY = 86400000L;
    /**
     * Taken once per test instance, so seed and the checks count days from the same moment.
     */
    private final long now = System.currentTimeMillis();

    /** u1001's team t2001 has two played games, two past and two coming ones to end, and a cancelled one. */
    @Override
    protected void seed(Store db) {
        game(db, "9301", now - 3 * DAY, 1);
        game(db, "9302", now - 2 * DAY, 1);
        // Status -1, in the past like 9302, yet it appears on none of the screens below.
        game(db, "9303", now - DAY, -1);
        game(db, "9304", now + 2 * DAY, 1);
        game(db, "9305", now + 3 * DAY, 1);
        // Status 2 and in the past; of these six games, it is the only one in the team data list.
        game(db, "9306", now - 4 * DAY, 2);
        db.add("matchrecords", new HZHMap().put("id", 9003L).put("user_id", "u1001").put("name", "周中训练")
                .put("start_time", now - DAY).put("duration", 600).put("distance", 900).put("status", 1));
    }

    private static void game(Store db, String id, long start, int status) {
        // Each game runs two hours from its start; u1001 created all of them, with t2001 at home.
        db.add("games", new HZHMap().put("id", id).put("name", "赛" + id).put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("creator", "u1001")
                .put("plan_start_time", start).put("plan_end_time", start + 7200000L).put("status", status));
    }

    private static String ids(Adapter games) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < games.getCount(); i++) {
            out.append(((TeamMatch) games.getItem(i)).getId()).append(' ');
        }
        // Trim drops the trailing space, so two games give "9302 9301".
        return out.toString().trim();
    }

    @Test
    public void myDataListsMyRecordsAndTeamDataThePlayedGames() throws Exception {
        syncMyTeams();
        Activity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        assertEquals(2, listOf(data, 2, MatchRecord.class).getCount());
        // The team list holds status-2 games, 9101 before 9306, and leaves out those with status 1
        // and -1.
        assertEquals("9101 9306", ids(listOf(data, 2, TeamMatch.class)));
    }

    @Test
    public void theLastAndNextGamesAreTheOpenOnesBeforeAndAfterNow() throws Exception {
        syncMyTeams();
        Activity last = Robolectric.buildActivity(LastMatchDataActivity.class).setup().get();
        // Last games are status 1 before now, newest first: 9302 two days ago, then 9301 three
        // days ago.
        assertEquals("9302 9301", ids(listOf(last, 2, TeamMatch.class)));
        Activity next = Robolectric.buildActivity(NextMatchDataActivity.class).setup().get();
        // Next games are status 1 after now, soonest first: 9304 in two days, then 9305 in three.
        assertEquals("9304 9305", ids(listOf(next, 2, TeamMatch.class)));
    }

    @Test
    public void theLastGamesAreShownOnceAfterTheScreenIsRecreated() throws Exception {
        syncMyTeams();
        Activity last = Robolectric.buildActivity(LastMatchDataActivity.class).setup().recreate().get();
        assertEquals("9302 9301", ids(listOf(last, 2, TeamMatch.class)));
        // After recreate, the frame holds one child, so the list fragment is not added twice and
        // its games appear once.
        assertEquals(1, ((ViewGroup) last.findViewById(R.id.frag)).getChildCount());
    }

    @Test
    public void theFooterLoadsMyRecordsAfterAFullFirstPage() throws Exception {
        // Nine records, 9010 to 9018, join the two the first test counts, making eleven. The first
        // page shows ten and the footer click brings the eleventh.
        for (long id = 9010; id < 9019; id++) {
            server.db.add("matchrecords", new HZHMap().put("id", id).put("user_id", "u1001").put("name", "训练" + id)
                    .put("start_time", now - DAY).put("duration", 600).put("distance", 900).put("status", 1));
        }
        Activity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        listOf(data, 10, MatchRecord.class);
        ListView records = (ListView) data.findViewById(R.id.personal_list);
        records.getAdapter().getView(records.getAdapter().getCount() - 1, null, records).performClick();
        assertEquals(11, listOf(data, 11, MatchRecord.class).getCount());
    }

    /** Takes what the match view models report: "fail" or "ok", then the task. */
    private static class Seen implements HomeFragmentModel.IObserver, MatchHistoryModel.IObserver,
            UploadSyncDataViewModel.UploadSyncDataObserver {
        /**
         * Each callback adds one string, so its size is the number of reports received.
         */
        final List<String> reports = new ArrayList<String>();

        public void onExecuteFail(int taskId, Throwable cause) { reports.add("fail " + taskId); }

        public void onExecuteSuccess(int taskId, Object... resultData) { reports.add("ok " + taskId); }

        public void onStartExecuting(int taskId) {}

        public android.content.Context getViewContext() { return null; }
    }

    @Test
    public void aSyncAndAnUploadThatFailAreReportedAsFailures() throws Exception {
        final Seen seen = new Seen();
        // Made while the server is up, so this upload reports "ok 565".
        new UploadSyncDataViewModel(seen).uploadData("http://127.0.0.1/track.dat", 7L, "晨跑");
        waitFor(() -> seen.reports.size() == 1);
        server.stop();                                           // the network is gone
        new HomeFragmentModel(seen).syncHistoryMatchRemote(true);
        new MatchHistoryModel(seen).syncHistoryMatchRemote(true);
        new UploadSyncDataViewModel(seen).uploadData("http://127.0.0.1/track.dat", 7L, "晨跑");
        // Three more reports: both syncs and the second upload fail while the server is stopped.
        waitFor(() -> seen.reports.size() == 4);
        // Sorted so the check does not depend on the order the reports arrive in. String order
        // puts "fail" before "ok" and task ids 0, 1, 565 in that order.
        Collections.sort(seen.reports);
        assertEquals("[fail 0, fail 1, fail 565, ok 565]", seen.reports.toString());
        server.start();                                          // up again for the test's end, which stops it
    }
}
