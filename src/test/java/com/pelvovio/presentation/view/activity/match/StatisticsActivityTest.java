package com.pelvovio.presentation.view.activity.match;

import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest extends MatchScreenTest {

    @Test
    public void myTotalsCountEveryRecord() throws Exception {
        server.db.add("matchrecords", new HZHMap().put("id", 9003L).put("user_id", "u1001").put("name", "周中训练")
                .put("start_time", 1776000000000L).put("duration", 600).put("distance", 900).put("status", 1));
        PBNavigator.getInstance().goStatistics(caller());
        waitForText(openStarted(), "3");
    }
}
