/*
 * Opens team challenge details through the navigator and checks what the status view and the
 * applications block offer to each viewer. The helper stores a challenge row and returns the
 * matching bean. open waits for the detail to show the loaded remark and team name before any
 * check runs. One test walks three challenges: one by another user, one by the signed-in u1001
 * with two applications seeded first, and one that has already started.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A team challenge's detail: others apply from it, its creator sees the applications, an expired one takes none. */
@RunWith(RobolectricTestRunner.class)
public class TeamAppointDetailActivityTest extends PelvovioScreenTest {

    /**
     * The bean and its row are built from the same values, with remark "约战" plus the id, so the
     * open screen can be matched to the row it loads.
     */
    private Appointment challenge(long id, String creator, String team, String name, long start) {
        Appointment a = new Appointment();
        a.setId(id);
        a.setType(1);
        a.setStatus(1);
        a.setCreatorId(creator);
        a.setReferenceId(team);
        a.setHomeName(name);
        a.setRemark("约战" + id);
        a.setStartTime(start);
        server.db.add("appoints", new HZHMap().put("id", id).put("type", 1).put("status", 1).put("creator_id", creator)
                .put("reference_id", team).put("remark", a.getRemark()).put("plan_start_time", start).put("tag", a.getTag()));
        return a;
    }

    /**
     * Waits for both the remark and the home name, which the detail fills only after its data
     * arrives; checks made earlier would hit an empty screen.
     */
    private TeamAppointDetailActivity open(Appointment a) throws Exception {
        PBNavigator.getInstance().goAppointDetail(caller(), a);
        final TeamAppointDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(detail, "约战" + a.getId()) && shows(detail, a.getHomeName());
            }
        });
        return detail;
    }

    @Test
    public void othersApplyFromTheDetailAndItsCreatorSeesTheApplications() throws Exception {
        long now = System.currentTimeMillis();
        TeamAppointDetailActivity other = open(challenge(8701, "u1002", "t2002", "海淀雄鹰", now + 86400000L));
        assertEquals("申请应战", text(other, R.id.StatusView));
        click(other, R.id.StatusView);
        // The button only starts the apply screen. The test plays that screen's OK result back by
        // hand, and this is what turns the button to the applied text.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(TeamAppointApplyActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(other).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("已申请", text(other, R.id.StatusView));

        // Two pending applications by other users on challenge 8702, each naming its team in the
        // content tag. They are stored before the detail opens so that it loads them.
        for (String[] apply : new String[][]{{"o1", "u1002", "t2002"}, {"o2", "u1003", "t2003"}}) {
            server.db.add("operations", new HZHMap().put("id", apply[0]).put("type", "apply").put("scope", "challenge")
                    .put("scope_id", "8702").put("creator", apply[1]).put("status", 0)
                    .put("content", DataUtils.putIntoTag(null, "home_id", apply[2])));
        }
        final TeamAppointDetailActivity mine = open(challenge(8702, "u1001", "t2001", "朝阳猛虎", now + 86400000L));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With the two applications seeded, the container must reach three children.
                return ((ViewGroup) mine.findViewById(R.id.ApplyContainer)).getChildCount() == 3;
            }
        });
        click(mine, R.id.Item_Apply);
        assertEquals(TeamAppointApplyListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This challenge started an hour ago, so it is past: its status view takes no clicks and
        // the application item is hidden.
        TeamAppointDetailActivity expired = open(challenge(8703, "u1002", "t2002", "海淀雄鹰", now - 3600000L));
        assertFalse(expired.findViewById(R.id.StatusView).isClickable());
        assertEquals(View.GONE, expired.findViewById(R.id.Item_Apply).getVisibility());
    }
}
