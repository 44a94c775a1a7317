package com.pelvovio.presentation.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.match.SearchSiteActivity;
import com.pelvovio.presentation.viewmodel.PickSiteModel;
import com.torletor.location.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a site on the map, as a create screen opens it: the user is in 北京 (the city tab's choice) and the
 * device is at 海淀, near 海淀体育场 and farther from 朝阳公园球场 (the stand-in's two sites there); the app has
 * located the device, as its screens do when they resume.
 */
@RunWith(RobolectricTestRunner.class)
public class PickSiteActivityTest extends MiscScreenTest {

    @Before
    public void locatedInHaidian() throws Exception {
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        System.setProperty("baidu.location", "39.961,116.306,北京市,131");
        LocationService.getInstance().checkLocation();
        waitFor(() -> LocationService.getInstance().getLastLocationIgnoreDefault() != null);
    }

    @After
    public void noDeviceFix() {
        System.clearProperty("baidu.location");
    }

    private PickSiteActivity open() throws Exception {
        PBNavigator.getInstance().goPickSite(caller(), true, 1);
        return openStarted();
    }

    /** The sites the screen loaded (its map's markers), once they have come. */
    private static List<Site> sites(PickSiteActivity screen) throws Exception {
        List<Site> sites = ((PickSiteModel) screen.getViewModel()).getRequestContext().getList();
        waitFor(() -> sites.size() == 2);
        return sites;
    }

    @Test
    public void theSitesAroundAreShownNearestFirstAndOneFoundIsReturned() throws Exception {
        PickSiteActivity screen = open();
        List<Site> sites = sites(screen);
        assertEquals(Arrays.asList("海淀体育场", "朝阳公园球场"), Arrays.asList(sites.get(0).getName(), sites.get(1).getName()));
        screen.findViewById(R.id.IV_Right).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchSiteActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("data", sites.get(1)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(4001L, ((Site) shadowOf(screen).getResultIntent().getParcelableExtra("data")).getId());
    }

    @Test
    public void aPlaceOfTheUsersOwnOnTheMapIsReturnedUnderTheNameGivenAndNeedsOne() throws Exception {
        PickSiteActivity screen = open();
        sites(screen);
        // the user moves the map, and the map reports where it stopped
        screen.onMapStatusChangeFinish(new MapStatus.Builder().target(new LatLng(39.93, 116.45)).build());
        waitFor(() -> screen.findViewById(R.id.NameView).isEnabled() && !text(screen, R.id.NameView).isEmpty());
        type(screen, R.id.NameView, "");
        screen.findViewById(R.id.CommitBTN).performClick();
        waitForToast("请输入自定义球场名称");
        type(screen, R.id.NameView, "小区球场");
        screen.findViewById(R.id.CommitBTN).performClick();
        Site picked = shadowOf(screen).getResultIntent().getParcelableExtra("data");
        assertEquals("小区球场", picked.getName());
        assertEquals(0L, picked.getId());
    }
}
