/*
 * Checks that the 精选 page's nearby item lists the public posts around the set region and leaves
 * out a post whose auth value marks it as not for others.
 */
package com.pelvovio.presentation.view.activity.find;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NearByWeiboActivityTest extends CircleScreenTest {

    @Test
    public void theChoicesNearbyItemListsThePublicPostsAroundTheCity() throws Exception {
        // The region is set before the screen opens, so the nearby query has a city to search
        // around.
        RuntimeContext.getInstance().setRegion(RuntimeContext.getInstance().createRegionByName("北京", false));
        post(8002L, "今晚练球");
        post(8003L, "只给自己看");
        // Raising auth from the helper's 1 to 4 makes this the post that must be missing from the
        // list.
        server.db.byId("weibos", 8003L).put("auth", 4);
        HomeActivity home = openCircle(0);
        waitFor(() -> screenShows(home, "本周最佳球员"));
        home.getCurrentFragment().getView().findViewById(R.id.NearbyItem).performClick();
        NearByWeiboActivity nearby = openStarted();
        waitFor(() -> screenShows(nearby, "今晚练球") && screenShows(nearby, "朝阳公园见"));
        assertFalse(screenShows(nearby, "只给自己看"));
    }
}
