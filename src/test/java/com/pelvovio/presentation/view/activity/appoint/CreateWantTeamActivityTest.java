/*
 * Creates a want-team appointment, first submitting with no city to get the city toast. It then
 * supplies a city through a faked region-picker result, types a remark and submits again. After
 * the success toast it finds the stored row by creator, checks its type and area code, and waits
 * for the detail screen to show the remark.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;

import com.branebex.bean.City;
import com.pelvovio.R;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A want-team appointment is created (first without a city) and its detail opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateWantTeamActivityTest extends PelvovioScreenTest {

    @Test
    public void aWantTeamAppointmentIsCreatedAndShown() throws Exception {
        PBNavigator.getInstance().goCreateWantTeam(caller());
        CreateWantTeamActivity create = openStarted();
        click(create, R.id.TV_Right);
        waitForToast("请选择城市");
        click(create, R.id.Item_Region);
        // getNextStartedActivity removes the picker intent from the queue, so the later
        // openStarted receives the detail activity instead.
        Intent asked = shadowOf(app).getNextStartedActivity();
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("city", new City("110100", "北京", "116.405,39.905", "beijing")));
        type(create, R.id.RemarkView, "周末找队踢前锋");
        click(create, R.id.TV_Right);
        waitForToast("创建成功");
        final HZHMap created = server.db.first("appoints", a -> "u1001".equals(a.getString("creator_id")));
        assertEquals(5, created.getInt("type", 0));
        // The area code is the code of the City passed back from the picker.
        assertEquals("110100", created.getString("area_code"));
        final WantTeamDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(detail, "周末找队踢前锋");
            }
        });
    }
}
