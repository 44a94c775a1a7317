package com.torletor.location;

import android.Manifest;
import android.os.Looper;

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
 * logged in, as the service reports each Baidu result to the backend. The standby is the app's NetworkLocator, which
 * asks the IP lookup of the setting ipLookupUrl (here the stand-in's).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends PelvovioScreenTest {
    private final List<DLocation> heard = new ArrayList<>();

    @After
    public void noDeviceFix() {
        System.clearProperty("baidu.location");
    }

    /** Runs the main thread, its time going on, until the service has told the listener of a fix such as given. */
    private DLocation waitForFix(java.util.function.Predicate<DLocation> wanted) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (!heard.isEmpty() && wanted.test(heard.get(heard.size() - 1))) {
                return heard.get(heard.size() - 1);
            }
        }
        throw new AssertionError("no such fix; heard " + heard.size());
    }

    @Test
    public void theServiceGivesTheLookupsCityWithoutADeviceFixAndTheDevicesOnceItHasOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationService service = LocationService.getInstance();
        service.addListener(heard::add);

        service.checkLocation();
        DLocation lookup = waitForFix(fix -> fix.getAddress() != null);
        assertEquals("中国 北京 北京", lookup.getAddress());
        assertEquals(0, lookup.getErrorCode()); // a city that the app's region table knows

        System.setProperty("baidu.location", "39.915,116.404,北京市,131");
        service.stopLocate();
        service.startLocate();
        waitForFix(fix -> "北京市".equals(fix.getCity()));
        DLocation fix = service.getLastLocationIgnoreDefault();
        assertEquals(39.914, fix.getLatitude(), 0.01);
        assertEquals(116.398, fix.getLongitude(), 0.01);
    }
}
