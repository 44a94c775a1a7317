/*
 * Opens the statistics screen twice: one test adds one more match record for u1001 and expects 3
 * on the screen, the other gives the distance chart an empty point list and draws it onto a 600 by
 * 400 bitmap.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.LineView;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest extends MatchScreenTest {

    @Test
    public void myTotalsCountEveryRecord() throws Exception {
        server.db.add("matchrecords", new HZHMap().put("id", 9003L).put("user_id", "u1001").put("name", "周中训练")
                .put("start_time", 1776000000000L).put("duration", 600).put("distance", 900).put("status", 1));
        PBNavigator.getInstance().goStatistics(caller());
        waitForText(openStarted(), "3");
    }

    @Test
    public void aChartGivenNoPointsStillDraws() throws Exception {
        PBNavigator.getInstance().goStatistics(caller());
        LineView chart = (LineView) ((Activity) openStarted()).findViewById(R.id.distance_lv);
        // The draw has no assertion after it, so the test passes only if drawing an empty list
        // throws nothing.
        chart.setData(new ArrayList<PointF>());
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    }
}
