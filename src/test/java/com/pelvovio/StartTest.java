/*
 * Starts the app with its version saved and no user logged in, and follows the activities it opens
 * until Home. It then checks that the current user is the anonymous account sys-anonymous.
 */
package com.pelvovio;

import com.dortera.transo.TransoContext;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.utils.VersionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/**
 * The app started from its manifest with no user: Splash logs in anonymously and opens Home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void anonymousStartReachesHome() throws Exception {
        // Saving the version keeps the start from stopping at the new-version guide.
        new VersionHelper().saveVersion(host.boot());
        host.launch();
        host.follow(HomeActivity.class);
        assertEquals("sys-anonymous", TransoContext.getInstance().getCurrentUserId());
    }
}
