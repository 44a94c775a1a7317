/*
 * Walks the circle tab of the home screen. A tap on the second bottom-bar item shows the seeded
 * choices on the tab's default page, a tap on a chosen post's row opens its detail, and the left
 * icon opens the team-or-player search, which must leave out the anonymous user.
 */
package com.pelvovio.presentation.view.activity.find;

import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.presentation.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsCircleFragmentTest extends CircleScreenTest {

    @Test
    public void theCircleTabShowsTheChoiceAndSearchesTeamsOrPlayers() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(1).performClick();
        // Both texts must be showing before a row is tapped, so the choice list has loaded.
        waitFor(() -> screenShows(home, "本周最佳球员") && screenShows(home, "周末约球")); // the seeded choices: a player, a post
        // Clears the queue of started activities, so the activity taken next is the one the post
        // tap starts and not one queued while home was set up.
        shadowOf(app).clearNextStartedActivities();
        ((View) showing(home.getWindow().getDecorView(), "周末约球").getParent()).performClick();
        WeiboDetailActivity post = openStarted();
        waitFor(() -> screenShows(post, "朝阳公园见"));
        // The left icon is looked up in the current fragment's view, which after the bottom-bar
        // tap is the circle tab.
        home.getCurrentFragment().getView().findViewById(R.id.IV_Left).performClick();
        SearchTeamOrPlayerActivity search = openStarted();
        waitFor(() -> screenShows(search, "李强"));
        assertFalse(screenShows(search, "游客")); // the anonymous user is no player to recommend
    }
}
