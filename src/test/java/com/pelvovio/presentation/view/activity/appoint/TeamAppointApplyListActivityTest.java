/*
 * Checks the list where a challenge's creator handles the teams that applied. The helper seeds
 * application rows in the test server's store, and the list screen shows one row per application
 * with an action view. The test clicks those views and reads back the operations, appoints and
 * games rows. As the assertions show, status 0 is pending and 1 is refused: a refused row ignores
 * clicks, while accepting a pending one sets it to 2, closes the challenge and finishes the
 * screen.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;
import com.torletor.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The challenger manages the applications: a refused one can't be accepted; accepting a pending one makes the match. */
@RunWith(RobolectricTestRunner.class)
public class TeamAppointApplyListActivityTest extends PelvovioScreenTest {

    /**
     * Builds content by nesting putIntoTag from null, first home_id and then home_name, so the
     * list can show the applying team's name. Every row points at challenge 8401 and at its
     * creator u1001.
     */
    private void application(String id, String user, String team, String name, int status, long time) {
        String content = DataUtils.putIntoTag(DataUtils.putIntoTag(null, "home_id", team), "home_name", name);
        server.db.add("operations", new HZHMap().put("id", id).put("type", "apply").put("scope", "challenge").put("scope_id", "8401")
                .put("creator", user).put("target_id", "u1001").put("status", status).put("create_time", time).put("content", content));
    }

    /** The ActionView of the application row that shows the team's name. */
    private static View actionOf(TeamAppointApplyListActivity list, String team) {
        // Only rows already laid out as children are searched. This returns null until the list
        // has drawn them, which is why the test polls it.
        ListView view = (ListView) list.findViewById(R.id.ListView);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (texts(view.getChildAt(i)).contains(team)) {
                return view.getChildAt(i).findViewById(R.id.ActionView);
            }
        }
        return null;
    }

    @Test
    public void acceptingAPendingApplicationMakesTheMatchAndClosesTheChallenge() throws Exception {
        long now = System.currentTimeMillis();
        Appointment challenge = new Appointment();
        challenge.setId(8401);
        challenge.setType(1);
        challenge.setStatus(1);
        challenge.setCreatorId("u1001");
        challenge.setContactId("u1001");
        challenge.setReferenceId("t2001");
        challenge.setHomeName("朝阳猛虎");
        // A day ahead, so the challenge has not expired and still takes answers.
        challenge.setStartTime(now + 86400000L);
        server.db.add("appoints", new HZHMap().put("id", 8401L).put("type", 1).put("status", 1).put("creator_id", "u1001")
                .put("reference_id", "t2001").put("tag", challenge.getTag()));
        // o1 is pending and o2 is refused; o1 is a second newer.
        application("o1", "u1002", "t2002", "海淀雄鹰", 0, now - 1000);
        application("o2", "u1003", "t2003", "通州闪电", 1, now - 2000);

        PBNavigator.getInstance().goTeamAppointApplyList(caller(), challenge, 1);
        final TeamAppointApplyListActivity list = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return actionOf(list, "海淀雄鹰") != null && actionOf(list, "通州闪电") != null;
            }
        });
        assertEquals("已拒绝", ((TextView) actionOf(list, "通州闪电")).getText().toString());
        // Clicking the refused row must change nothing: o2 stays at 1 and no game against t2003
        // appears.
        actionOf(list, "通州闪电").performClick();
        assertEquals("同意", ((TextView) actionOf(list, "海淀雄鹰")).getText().toString());
        actionOf(list, "海淀雄鹰").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.isFinishing();
            }
        });
        assertEquals(2, server.db.byId("operations", "o1").getInt("status", 0));
        assertEquals(1, server.db.byId("operations", "o2").getInt("status", 0));
        // Accepting o1 moves the challenge to status 4. It also creates a game with the
        // challenger's t2001 at home and the applicant's t2002 away.
        assertEquals(4, server.db.byId("appoints", 8401L).getInt("status", 0));
        HZHMap game = server.db.first("games", g -> "t2002".equals(g.getString("away_id")));
        assertEquals("t2001", game.getString("home_id"));
        assertNull(server.db.first("games", g -> "t2003".equals(g.getString("away_id"))));
    }
}
