/*
 * Opens want-appointment details through the navigator, which picks the screen by type: type 4
 * opens the player screen and type 5 the team screen. The helper stores each appointment and
 * returns the bean as the list hands it over. After the apply button is clicked, the test finds
 * the operation row by scope_id. The last step checks that the creator's own want hides the button
 * and stays stored.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A want appointment's detail: a player applies to a team's, a team invites the player of a want-team one, and the creator gets no button. */
@RunWith(RobolectricTestRunner.class)
public class WantPlayerDetailActivityTest extends PelvovioScreenTest {

    /** An appointment on the stand-in, and as the list hands it to the detail. */
    private Appointment appoint(long id, int type, String creator, String remark) {
        // Type 4 is a team's want, so the bean names the team, its admin and its id t2002. Any
        // other type is a player's want and carries only a nickname. Position 4 appears on the
        // detail by its name, as the first check shows.
        Appointment a = new Appointment();
        a.setId(id);
        a.setType(type);
        a.setStatus(1);
        a.setCreatorId(creator);
        a.setRemark(remark);
        a.setPosition(4);
        a.setStartTime(System.currentTimeMillis() + 86400000L);
        if (type == 4) {
            a.setHomeAdmin(creator);
            a.setHomeName("海淀雄鹰");
            a.setReferenceId("t2002");
        } else {
            a.setNickName("王五");
        }
        server.db.add("appoints", new HZHMap().put("id", id).put("type", type).put("status", 1).put("creator_id", creator)
                .put("remark", remark).put("position", 4).put("tag", a.getTag()).put("plan_start_time", a.getStartTime())
                .put("reference_id", a.getReferenceId()));
        return a;
    }

    /**
     * Polls until every part is in the screen's text at the same time; one missing part keeps it
     * waiting.
     */
    private void waitShown(final View screen, final String... parts) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String p : parts) {
                    if (!texts(screen).toString().contains(p)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void aPlayerAppliesToATeamsWantAndATeamInvitesAWantingPlayer() throws Exception {
        PBNavigator.getInstance().goAppointDetail(caller(), appoint(8201, 4, "u1002", "缺一个后卫"));
        WantPlayerDetailActivity player = openStarted();
        waitShown(player.getWindow().getDecorView(), "海淀雄鹰", "缺一个后卫", "后卫");
        click(player, R.id.ApplyBTN);
        waitForToast("已申请加入");
        // stored for the appointment's team, as an application made on its page
        HZHMap applied = server.db.first("operations", o -> "t2002".equals(o.getString("scope_id")));
        // The application is aimed at u1002, the want's creator, and made by the signed-in u1001.
        assertEquals("apply", applied.getString("type"));
        assertEquals("u1002", applied.getString("target_id"));
        assertEquals("u1001", applied.getString("creator"));
        // A final alias, so the anonymous Callable can read the activity.
        final WantPlayerDetailActivity shown = player;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已申请".equals(text(shown, R.id.ApplyBTN));
            }
        });

        PBNavigator.getInstance().goAppointDetail(caller(), appoint(8202, 5, "u1003", "想找周末的球队"));
        WantTeamDetailActivity team = openStarted();
        waitShown(team.getWindow().getDecorView(), "王五", "想找周末的球队");
        click(team, R.id.ApplyBTN);
        waitForToast("已发出邀请");
        HZHMap invited = server.db.first("operations", o -> "t2001".equals(o.getString("scope_id"))); // 张伟's team invites
        // Inviting stores an invitation aimed at u1003, the player who posted the want.
        assertEquals("invitation", invited.getString("type"));
        assertEquals("u1003", invited.getString("target_id"));

        PBNavigator.getInstance().goAppointDetail(caller(), appoint(8203, 5, "u1001", "我自己的"));
        WantTeamDetailActivity own = openStarted();
        waitShown(own.getWindow().getDecorView(), "我自己的");
        assertEquals(View.GONE, own.findViewById(R.id.ApplyBTN).getVisibility());
        // Hiding the button leaves the stored appointment in place.
        assertNotNull(server.db.byId("appoints", 8203L));
    }
}
