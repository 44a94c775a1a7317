/*
 * Checks how the QR code handler routes a scanned string. Device-bind links raise a bind event
 * when the id parses as a number and another event when it does not. A team-detail link with the
 * pick code 100 raises an event that carries the team id. Any other URL starts an activity with
 * the URL as an extra. Plain text is returned unchanged. Each handled link returns null, and the
 * recorder registered on the event hub captures the events in the order they are raised.
 */
package com.pelvovio.data.misc.qrcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.SocialContext;
import com.torletor.event.AppEventHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeHandlerTest {
    /**
     * Holds every event raised for the three registered types, in the order they arrive, so tests
     * index it from 0.
     */
    private final List<Event> events = new ArrayList<Event>();
    private final EventHandler recorder = new EventHandler() {
        @Override
        public int handle(Event event) {
            events.add(event);
            return 0;
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SocialContext.getInstance().setAppContext(app);
        AppEventHub.getInstance().register(recorder, 50301, 50302, 10000);
    }

    @After
    public void tearDown() {
        AppEventHub.getInstance().unregister(recorder);
    }

    @Test
    public void aDeviceLinkBindsTheDevice() {
        assertNull(new QRCodeHandler().handle(app, "http://www.pelvovio.cn/device/bind?device_id=42", 0));
        assertEquals(50301, events.get(0).Type);
        // The device id from the query string is put into the extra as a long: "42" becomes 42L.
        assertEquals(42L, events.get(0).getExtra().getLong(BindDeviceHandler.DEVICE_ID));

        // A non-numeric device id cannot be parsed, so the second event is the other type, 50302,
        // instead of a bind.
        assertNull(new QRCodeHandler().handle(app, "http://www.pelvovio.cn/device/bind?device_id=abc", 0));
        assertEquals(50302, events.get(1).Type);
    }

    @Test
    public void aTeamLinkPicksTheTeamWhenAskedTo() {
        // The third argument, 100, selects team picking. The team id travels as the string "7"
        // under the key "id".
        assertNull(new QRCodeHandler().handle(app, "http://www.pelvovio.cn/team/detail?team_id=7", 100));
        assertEquals(10000, events.get(0).Type);
        assertEquals("7", events.get(0).getExtra().getString("id"));
    }

    @Test
    public void otherLinksOpenAsWebPagesAndTextIsLeft() {
        // A real activity is used here so that the started intent can be read back from its
        // shadow.
        Activity scanner = Robolectric.buildActivity(Activity.class).get();
        assertNull(new QRCodeHandler().handle(scanner, "https://example.com/page", 0));
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals("https://example.com/page", started.getStringExtra("url"));

        // Text that is not a URL is not consumed and comes back as the return value.
        assertEquals("just text", new QRCodeHandler().handle(app, "just text", 0));
    }
}
