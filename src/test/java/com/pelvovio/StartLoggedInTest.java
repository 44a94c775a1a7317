package com.pelvovio;

import com.dortera.transo.TransoContext;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.utils.VersionHelper;
import com.torletor.data.LoginService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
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
    private AppHost host;

    @Before
    public void standIn() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopStandIn() throws Exception {
        host.stop();
    }

    @Test
    public void loggedInUserStartsAtHome() throws Exception {
        new VersionHelper().saveVersion(host.boot());
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
        LoginService.getInstance().login("13800000001", "123456");
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "u1001".equals(TransoContext.getInstance().getCurrentUserId());
            }
        });
        host.launch();
        host.follow(HomeActivity.class);
        assertEquals("u1001", TransoContext.getInstance().getCurrentUserId());
    }
}
