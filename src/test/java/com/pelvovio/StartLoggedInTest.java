/*
 * Logs a seeded user in after boot and before launch, then checks that the start reaches Home
 * still as that user.
 */
package com.pelvovio;

import com.dortera.transo.TransoContext;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.utils.VersionHelper;
import com.torletor.data.LoginService;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/**
 * A user logged in before the launcher opens: Splash keeps that login (no anonymous one) and opens Home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartLoggedInTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void loggedInUserStartsAtHome() throws Exception {
        new VersionHelper().saveVersion(host.boot());
        LoginService.getInstance().login("13800000001", "123456");
        // The current user changes only later, so the launcher must not open before it is u1001.
        // Otherwise Splash would see no user.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "u1001".equals(TransoContext.getInstance().getCurrentUserId());
            }
        });
        host.launch();
        host.follow(HomeActivity.class);
        // Had Splash logged in anonymously, the current user would be sys-anonymous here instead.
        assertEquals("u1001", TransoContext.getInstance().getCurrentUserId());
    }
}
