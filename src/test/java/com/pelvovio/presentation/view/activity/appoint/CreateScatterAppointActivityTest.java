/*
 * Walks the scatter-appointment screen through its validations in order, answering each rejected
 * submit with the expected toast and then fixing one more field. The checks fire in the order head
 * count, site, start time, then end time after start, and each submit stops at the first one that
 * fails. A successful submit starts the detail activity. The test then reads the games row from
 * server.db and waits for the detail to show the site and limit. Calling syncMyTeams before the
 * second launch is what turns the refusing screen into a usable one.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.match.CreateScheduleActivityTest;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scatter appointment (players wanted for a pickup game) needs a team, a head count, a place and its times. */
@RunWith(RobolectricTestRunner.class)
public class CreateScatterAppointActivityTest extends PelvovioScreenTest {

    @Test
    public void aScatterGameIsPublishedAtASiteForAHeadCount() throws Exception {
        PBNavigator.getInstance().goCreateScatterAppoint(caller());
        CreateScatterAppointActivity teamless = openStarted();
        waitForToast("请先加入或创建球队");
        assertTrue(teamless.isFinishing());

        syncMyTeams();
        PBNavigator.getInstance().goCreateScatterAppoint(caller());
        CreateScatterAppointActivity create = openStarted();
        // Zero is refused as a head count, which the toast below confirms.
        type(create, R.id.WantCountView, "0");
        click(create, R.id.TV_Right);
        waitForToast("请输入正确的人数");
        type(create, R.id.WantCountView, "6");
        click(create, R.id.TV_Right);
        waitForToast("请选择地点");
        // The site picker's result is faked: a Site with id 4001 goes in extra "data", and the row
        // check reads it back as site_id "4001".
        click(create, R.id.Item_Site);
        Site site = new Site("朝阳公园球场");
        site.setId(4001L);
        site.setLongLat("116.480,39.940");
        shadowOf(create).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", site));
        type(create, R.id.RemarkView, "周六下午踢野球");
        click(create, R.id.TV_Right);
        waitForToast("请先设置开始时间");
        // Only the start is set, one year ahead; the end is still unset, and the expected toast
        // says it must be later than the start.
        CreateScheduleActivityTest.pickYearsAhead(create.findViewById(R.id.Item_StartTime), 1);
        click(create, R.id.TV_Right);
        waitForToast("结束时间应该晚于开始时间");
        // An end two years ahead lies after the start, so this submit passes every check.
        CreateScheduleActivityTest.pickYearsAhead(create.findViewById(R.id.Item_EndTime), 2);
        click(create, R.id.TV_Right);
        // The detail is started asynchronously after the server answers, so opening it directly
        // could find nothing queued.
        final ScatterAppointDetailActivity detail = openStartedWhenShown();
        HZHMap game = server.db.first("games", g -> "周六下午踢野球".equals(g.getString("remark")));
        assertEquals("challenge_activity", game.getString("type"));
        assertEquals(6, game.getInt("enrollment_limit", 0));
        assertEquals("4001", game.getString("site_id"));
        // home_id is the user, not a team.
        assertEquals("u1001", game.getString("home_id"));
        assertTrue(game.getLong("plan_end_time", 0) > game.getLong("plan_start_time", 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(detail, "朝阳公园球场") && shows(detail, "限6人");
            }
        });
    }

    @Test
    public void aHeadCountTooLargeGetsTheCountToast() throws Exception {
        syncMyTeams();
        PBNavigator.getInstance().goCreateScatterAppoint(caller());
        CreateScatterAppointActivity create = openStarted();
        // 10000000000 lies beyond Java's int range (2147483647), and the expected result is the
        // same count toast as for zero.
        type(create, R.id.WantCountView, "10000000000");
        click(create, R.id.TV_Right);
        waitForToast("请输入正确的人数");
    }

    private ScatterAppointDetailActivity openStartedWhenShown() throws Exception {
        // peekNextStartedActivity leaves the intent queued, so openStarted can still take it once
        // something has been started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return openStarted();
    }
}
