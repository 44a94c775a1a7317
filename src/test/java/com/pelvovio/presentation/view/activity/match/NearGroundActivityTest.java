/*
 * Opens the nearby-grounds screen directly by intent and checks its two outcomes. With the region
 * set to 北京 it must list two grounds and return the clicked one as its result; with no location at
 * all it must show a toast asking the user to allow locating.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Intent;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.MiscScreenTest;
import com.torletor.location.LocationService;
import com.widget.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The grounds near the user, from the screen the manifest declares (no screen of the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class NearGroundActivityTest extends MiscScreenTest {

    private NearGroundActivity open() {
        return open(NearGroundActivity.class, new Intent(app, NearGroundActivity.class));
    }

    @Test
    public void theGroundsAroundTheCitysCentreAreListedAndOneIsPicked() throws Exception {
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
        NearGroundActivity screen = open();
        waitFor(() -> items(screen, R.id.content_lv).size() == 2);
        assertEquals(true, screenShows(screen, "海淀体育场") && screenShows(screen, "朝阳公园球场"));
        List<Object> grounds = items(screen, R.id.content_lv);
        // The order of the two grounds isn't fixed, so the index of 海淀体育场 is looked up; if it
        // comes second, haidian is 1.
        int haidian = "海淀体育场".equals(((Site) grounds.get(0)).getName()) ? 0 : 1;
        XListView list = (XListView) screen.findViewById(R.id.content_lv);
        // XListView counts its header views among item positions, so the header count is added to
        // the adapter index: with one header, index 1 becomes position 2.
        list.performItemClick(null, haidian + list.getHeaderViewsCount(), 0);
        // The pick must end with result code 1 and the chosen Site, here id 4002, in the "data"
        // extra.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(4002L, ((Site) shadowOf(screen).getResultIntent().getParcelableExtra("data")).getId());
    }

    @Test
    public void withoutALocationTheUserIsToldToAllowLocating() throws Exception {
        // Both the default and the current location are cleared, so the screen has no position to
        // fall back on.
        LocationService.getInstance().setDefaultLocation(null);
        LocationService.getInstance().setLocation(null);
        open();
        waitForToast("获取位置失败，请查看是否开启定位权限");
    }
}
