/*
 * Seeds a team whose creator, admin and captain are all u1002, opens its page and taps apply. It
 * then fills the claim form and checks the feedback row that the claim posts.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.content.Intent;

import com.pelvovio.R;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A team without members (西城飞鹰) is claimed: its apply button asks for the claim form. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTeamActivityTest extends PelvovioScreenTest {

    /**
     * Taps a form item, takes the intent the screen started for a result, and answers it with the
     * value in the data extra, as the editor screen would.
     */
    private static void answer(Activity screen, int item, String value) {
        click(screen, item);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", value));
    }

    @Test
    public void aTeamWithoutMembersIsClaimed() throws Exception {
        server.db.add("teams", new HZHMap().put("id", "t2003").put("name", "西城飞鹰").put("creator", "u1002").put("admin", "u1002")
                .put("captain", "u1002").put("area_code", "110100"));
        final TeamDetailActivityNew detail = openTeam("t2003", "西城飞鹰");
        click(detail, R.id.ApplyBTN);
        final ClaimTeamActivity claim = openStarted();
        // Submitting before the form is filled shows the toast asking for an explanation.
        click(claim, R.id.TV_Right);
        waitForToast("请输入申请说明");
        answer(claim, R.id.Item_Name, "张伟");
        answer(claim, R.id.Item_Remark, "我是这支球队的队长");
        click(claim, R.id.TV_Right);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return claim.isFinishing();
            }
        });
        // The claim is stored as feedback created by u1001; its content must include the team's
        // name and id, u1001's phone and both answers.
        String sent = server.db.first("feedback", f -> "u1001".equals(f.getString("creator"))).getString("content");
        assertTrue(sent, sent.contains("西城飞鹰") && sent.contains("t2003") && sent.contains("13800000001")
                && sent.contains("张伟") && sent.contains("我是这支球队的队长"));
    }
}
