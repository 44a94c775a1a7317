package com.torletor.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelvovio.AppHost;
import com.pelvovio.data.misc.NetworkLocator;
import com.pelvovio.presentation.PelvovioScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's location service as RuntimeContext sets it up at start: the Baidu location client (the device's
 * stand-in, whose fix the setting "baidu.location" gives) and a standby provider used when it has no fix; u1001 is
 * logged in, as the service reports each Baidu result to the backend. The app's standby is its NetworkLocator, which
 * asks the IP lookup of the setting ipLookupUrl (here the stand-in's); the first test puts the app's provider on
 * Android's own location service in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends PelvovioScreenTest {
    private final List<DLocation> heard = new ArrayList<>();

    @After
    public void noDeviceFix() {
        System.clearProperty("baidu.location");
    }

    /** Runs the main thread, its time going on, until the service has told the listener of a fix from the given city. */
    private void waitForFix(String city) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (!heard.isEmpty() && java.util.Objects.equals(city, heard.get(heard.size() - 1).getCity())) {
                return;
            }
        }
        throw new AssertionError("no fix from " + city + "; heard " + heard.size());
    }

    @Test
    public void withoutADeviceFixTheCityComesFromTheIpLookup() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the standby that RuntimeContext sets up at start (the service is a singleton of the test's process)
        LocationService service = LocationService.getInstance().setStandbyProvider(new NetworkLocator());
        service.addListener(heard::add);
        service.stopLocate();
        service.startLocate();
        DLocation fix = AppHost.waitFor(() -> heard.isEmpty() ? null : heard.get(heard.size() - 1));
        assertEquals("中国 北京 北京", fix.getAddress());
        assertEquals(0, fix.getErrorCode()); // a city that the app's region table knows
    }

    @Test
    public void theServiceGivesTheStandbysFixWithoutADeviceFixAndTheDevicesOnceItHasOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location system = new Location(LocationManager.NETWORK_PROVIDER);
        system.setLatitude(30.66);
        system.setLongitude(104.06);
        system.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, system);
        LocationService service = LocationService.getInstance().setStandbyProvider(new LocationProvider(app));
        service.addListener(heard::add);

        service.checkLocation();
        waitForFix(null);
        assertEquals(30.66, service.getLastLocation().getLatitude(), 1e-6);

        System.setProperty("baidu.location", "39.915,116.404,北京市,131");
        service.stopLocate();
        service.startLocate();
        waitForFix("北京市");
        DLocation fix = service.getLastLocationIgnoreDefault();
        assertEquals(39.914, fix.getLatitude(), 0.01);
        assertEquals(116.398, fix.getLongitude(), 0.01);
    }
}
