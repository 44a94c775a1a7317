/*
 * Checks picking a place for a new post. Fine location is granted and a last known network
 * location near 朝阳公园 is set. The place screen must then list nearby places, and the tapped place
 * is written into the composer's location text. The composer opens the place screen from its
 * location control. The test keeps that intent, opens the screen, taps the first data row, then
 * hands the result back to the composer.
 */
package com.torletor.presentation.view.activity.find;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.branebex.RegionManager;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationActivityTest extends SocialScreenTest {

    @Test
    public void aPlaceNearTheUserIsShownOnThePost() throws Exception {
        RegionManager.getInstance().init(app); // the places come from the region database, opened as the app's start opens it
        // The device's fix: 朝阳公园, Beijing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A network provider location at 39.940, 116.480, stamped with the current time.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.940);
        fix.setLongitude(116.480);
        fix.setTime(System.currentTimeMillis());
        // The location is set on Robolectric's shadow location manager before the composer opens,
        // so it is already there when the place screen asks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        SocialNavigator.getInstance().goPublishWeibo(caller(), new ArrayList<PhotoInfo>(), "u1001");
        PublishDynamicActivity publish = openStarted();
        publish.findViewById(R.id.location_ll).performClick();
        // Peeked rather than taken, so the intent stays queued for the place screen and can later
        // route its result back.
        Intent started = shadowOf(app).peekNextStartedActivity();
        LocationActivity screen = openStarted();
        final ListView places = (ListView) screen.findViewById(R.id.content_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends at the first row past the headers. Footers are not subtracted
                // here.
                return places.getAdapter().getCount() > places.getHeaderViewsCount();
            }
        });
        int row = places.getHeaderViewsCount();
        // The name is read from the PoiInfo at that row before the tap, so the assert compares
        // against what the list actually held.
        String name = ((com.baidu.mapapi.search.core.PoiInfo) places.getAdapter().getItem(row)).name;
        places.performItemClick(places.getAdapter().getView(row, null, places), row, row);

        // Robolectric does not deliver results between activities by itself. The place screen's
        // result is passed to the composer against the peeked intent.
        shadowOf(publish).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(name, ((TextView) publish.findViewById(R.id.location_tv)).getText().toString());
    }
}
