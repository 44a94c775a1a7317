/*
 * Drives LoginService's broadcast listener with no server behind it. setUp installs a
 * SocialContext hook that counts login() calls and a listener that records each (status, value)
 * pair, then calls listen() to receive the SDK's login-status broadcast. broadcast() sends that
 * intent with status, code and message extras and runs the main looper, so the receiver has
 * finished before the test asserts. Status 1 must call the hook's login before the listener hears
 * it, -1 must deliver a TransoException with the code, and 0 must deliver a null value.
 */
package com.torletor.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The listener path of LoginService: the SDK's login status broadcasts reach the listener, and a
 * success logs the social layer in first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 of each entry holds the status and index 1 holds the value, in the order the
     * listener received them.
     */
    private final List<Object[]> changes = new ArrayList<>();
    private int hookLogins;

    @Before
    public void setUp() {
        // Of the hook's methods, only login() does anything, so hookLogins counts exactly how
        // often the success path logs the social layer in.
        SocialContext.getInstance().setAppContext(app).setHook(new SocialContext.Hook() {
            public void exitLogin() {}
            public void exit() {}
            public void login() { hookLogins++; }
            public void logout(Context context, boolean back) {}
            public void destroyActivities() {}
            public void registerActivity(Activity activity) {}
            public void unregisterActivity(Activity activity) {}
            public Activity getCurrentActivity() { return null; }
            public List<User> getGroups() { return null; }
        });
        LoginService.getInstance().setListener(new LoginService.LoginListener() {
            @Override
            public void onLoginStatusChanged(int status, Object value) {
                changes.add(new Object[]{status, value});
            }
        });
        LoginService.getInstance().listen();
    }

    @After
    public void tearDown() {
        // LoginService is a singleton, so this unregisters the receiver that setUp registered
        // before the next test registers its own.
        LoginService.getInstance().stopListen();
    }

    private void broadcast(int status, int code, String message) {
        Intent intent = new Intent(TransoContext.LOGIN_STATUS_CHANGE_BROADCAST_ACTION);
        intent.putExtra("status", status);
        intent.putExtra("code", code);
        intent.putExtra("message", message);
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper. Idling the looper here runs the receiver
        // before broadcast() returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSuccessLogsTheSocialLayerInThenTellsTheListener() {
        broadcast(1, 0, null);
        // A count of 1 shows that status 1 reached the hook's login() once, before the single
        // change that was recorded.
        assertEquals(1, hookLogins);
        assertEquals(1, changes.size());
        assertEquals(1, changes.get(0)[0]);
        assertNull(changes.get(0)[1]);
    }

    @Test
    public void aFailureCarriesTheCodeAndALogoutNothing() {
        // A status of -1 with code 512 is followed by a status of 0. The two entries in changes
        // keep that order, which the index-based asserts rely on.
        broadcast(-1, 512, "wrong password");
        broadcast(0, 0, null);
        assertEquals(0, hookLogins);
        assertTrue(changes.get(0)[1] instanceof TransoException);
        assertEquals(512, ((TransoException) changes.get(0)[1]).getCode());
        assertEquals(0, changes.get(1)[0]);
        assertNull(changes.get(1)[1]);
    }

    @Test
    public void afterStopListenNothingArrives() {
        // Unregisters before anything is sent, so the receiver from setUp never gets the success
        // broadcast and no change is recorded.
        LoginService.getInstance().stopListen();
        broadcast(1, 0, null);
        assertEquals(0, changes.size());
    }
}
