/*
 * Starts the app without saving the version, so the version counts as new. The launcher's first
 * started screen is the guide, and its skip button leads on to Home. By then the version must be
 * recorded.
 */
package com.pelvovio;

import com.pelvovio.presentation.view.activity.GuideActivity;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.utils.VersionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A new version shows the Guide first; leaving it records the version and goes on to Home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartGuideTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void newVersionShowsTheGuideThenHome() throws Exception {
        host.boot();
        host.launch();
        // launch shows the launcher itself; next shows the first activity the launcher starts.
        assertTrue(host.next() instanceof GuideActivity);
        host.current.findViewById(R.id.SkipBTN).performClick();
        host.follow(HomeActivity.class);
        assertFalse(new VersionHelper().isNewVersion(host.app));
    }
}
