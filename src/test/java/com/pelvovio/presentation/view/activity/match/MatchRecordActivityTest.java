/*
 * Opens the match record screen by id through PBNavigator: record 9001 must show three tabs, id
 * 404 must raise the 获取数据失败 toast, and a record added with a known start time must show that time
 * on a 24-hour clock. The last test builds the activity itself from the started intent, so it
 * holds a controller it can destroy when done.
 */
package com.pelvovio.presentation.view.activity.match;

import android.support.design.widget.TabLayout;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
public class MatchRecordActivityTest extends MatchScreenTest {

    @Test
    public void aRecordShowsItsThreePagesAndAnUnknownOneIsReported() throws Exception {
        PBNavigator.getInstance().goMatchRecordDetail(caller(), 9001L);
        final MatchRecordActivity record = openStarted();
        final TabLayout tabs = (TabLayout) record.findViewById(R.id.TabLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });

        // The toast shadow is reset so that a toast left over from the first screen can't satisfy
        // the wait.
        ShadowToast.reset();
        PBNavigator.getInstance().goMatchRecordDetail(caller(), 404L);
        openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theStartTimeShowsOnTheTwentyFourHourClock() throws Exception {
        Calendar start = Calendar.getInstance();
        // The hour is 15, so a 12-hour clock would show 3:30 and the expected 15:30 would not
        // match.
        start.set(2026, Calendar.APRIL, 1, 15, 30);
        server.db.add("matchrecords", new HZHMap().put("id", 9005L).put("user_id", "u1001").put("name", "午后训练")
                .put("start_time", start.getTimeInMillis()).put("duration", 600).put("distance", 900).put("status", 1));
        PBNavigator.getInstance().goMatchRecordDetail(caller(), 9005L);
        // Built from the next started intent instead of through openStarted, so the controller is
        // kept for destroy below.
        ActivityController<MatchRecordActivity> record = Robolectric.buildActivity(MatchRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        try {
            waitForText(record.get(), "2026年4月1日 15:30");
        } finally {
            // Closed, or its pages would take the next test's login event for their own results.
            record.destroy();
        }
    }
}
