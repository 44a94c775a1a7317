/*
 * Checks how the runtime context picks the city the app works in, using the region database. With
 * no stored region it falls back to a default city. A lookup by name returns that city's region,
 * returns the default for a null name when the flag is true, and returns null for an empty name.
 * Setup gives the application to the social context and then initialises the region manager, so
 * every lookup starts from the same state.
 */
package com.pelvovio.app;

import android.app.Application;

import com.branebex.RegionManager;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The city the app works in: the stored region, else the default 成都, from the region database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeContextRegionTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The context must be set before the region manager is initialised, because init receives
        // the same application.
        SocialContext.getInstance().setAppContext(app);
        RegionManager.getInstance().init(app);
    }

    @Test
    public void withoutAStoredRegionTheAppIsInChengdu() {
        FullRegion region = RuntimeContext.getInstance().getRegion();
        assertEquals("成都", region.cityName);
    }

    @Test
    public void aRegionIsFoundByCityName() {
        assertEquals("北京", RuntimeContext.getInstance().createRegionByName("北京", false).cityName);
        // A null name with the flag set to true still yields the default city rather than null.
        assertEquals("成都", RuntimeContext.getInstance().createRegionByName(null, true).cityName);
        // An empty name with the flag off matches no region, so the lookup gives null.
        assertNull(RuntimeContext.getInstance().createRegionByName("", false));
    }
}
