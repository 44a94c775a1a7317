package com.pelvovio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.utils.VersionHelper;
import com.telnevan.model.HZHMap;
import com.torletor.event.AppEventHub;
import com.torletor.utils.SocialNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes from the backend while the app runs at Home, one of each type it listens to: a chat message (event
 * 2000, posted as a notification with sound and vibration while the app is in the background, then shown in the chat), a team command (4500), a relation (a new fan, 4001) and a notification (kicked out, 5002).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void eachPushTypeIsHandled() throws Exception {
        new VersionHelper().saveVersion(host.boot());
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        final Set<Integer> events = new HashSet<Integer>();
        AppEventHub.getInstance().register(new EventHandler() {
            public int handle(Event event) {
                events.add(event.Type);
                return 0;
            }
        }, 2000, 4500, 4001, 5002);
        String me = TransoContext.getInstance().getCurrentUserId();
        // the user leaves the app: Android pauses its screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        host.server.push(me, new HZHMap().put("type", "chat").put("from", "u1002").put("scope", "user").put("message", "周六踢球吗"));
        handled(events, 2000);
        // notifications, their sound and vibration are on by default (assets/notifySet.txt, saved at the app's start)
        final NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shadowOf(notifications).getAllNotifications().get(0).defaults);
        // the chat with the partner then shows the message, the partner's avatar loaded into its row
        SocialNavigator.getInstance().goChat(host.app, "u1002");
        final Activity chat = host.next();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(chat.getWindow().getDecorView()).contains("周六踢球吗");
            }
        });
        host.server.command(me, "join_team", "{\"team_id\":\"t2001\",\"user_id\":\"" + me + "\"}");
        handled(events, 4500);
        host.server.push(me, new HZHMap().put("type", "relation").put("from", "u1002").put("message", "{\"ntype\":\"follow\"}"));
        handled(events, 4001);
        host.server.push(me, new HZHMap().put("type", "notification").put("from", "system").put("message", "{\"ntype\":\"kickout\"}"));
        handled(events, 5002);
    }

    /** Sends the pushes made and waits for the event that handling the last one dispatches. */
    private void handled(final Set<Integer> events, final int event) throws Exception {
        host.server.flush();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }
}
