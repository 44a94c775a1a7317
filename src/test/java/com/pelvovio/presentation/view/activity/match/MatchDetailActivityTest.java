package com.pelvovio.presentation.view.activity.match;

import android.support.design.widget.TabLayout;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest extends MatchScreenTest {

    @Test
    public void aPlayedGameShowsDataSquadsAndInfo() throws Exception {
        PBNavigator.getInstance().goMatchDetail(caller(), "9101");
        final MatchDetailActivity screen = openStarted();
        final TabLayout tabs = (TabLayout) screen.findViewById(R.id.TabLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        assertEquals("数据", tabs.getTabAt(0).getText());
    }
}
