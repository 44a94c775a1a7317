/*
 * Opens the nearby screen in its team and its player mode from the centre of 北京, which is set
 * before each test, and waits for the expected teams with the member count 1人, or for the player
 * 李强.
 */
package com.pelvovio.presentation.view.activity.nearby;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest extends MiscScreenTest {

    /** The city chosen on the city tab, whose centre the nearby lists start from. */
    @Before
    public void inBeijing() {
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
    }

    @Test
    public void theCityTabsNearbyTeamsListTheTeamsAround() throws Exception {
        // NEARBY_TEAM selects the team list; the next test passes NEARBY_PLAYER for the players.
        PBNavigator.getInstance().goNearBy(caller(), NearbyActivity.NEARBY_TEAM);
        NearbyActivity screen = openStarted();
        waitFor(() -> screenShows(screen, "朝阳猛虎") && screenShows(screen, "海淀雄鹰") && screenShows(screen, "1人"));
    }

    @Test
    public void theCityTabsNearbyPlayersListThePlayersAround() throws Exception {
        PBNavigator.getInstance().goNearBy(caller(), NearbyActivity.NEARBY_PLAYER);
        NearbyActivity screen = openStarted();
        waitFor(() -> screenShows(screen, "李强"));
    }
}
