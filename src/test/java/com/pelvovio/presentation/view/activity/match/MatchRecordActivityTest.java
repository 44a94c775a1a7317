package com.pelvovio.presentation.view.activity.match;

import android.support.design.widget.TabLayout;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;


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

        ShadowToast.reset();
        PBNavigator.getInstance().goMatchRecordDetail(caller(), 404L);
        openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
