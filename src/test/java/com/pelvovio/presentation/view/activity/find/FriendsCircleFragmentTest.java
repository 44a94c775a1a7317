package com.pelvovio.presentation.view.activity.find;

import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsCircleFragmentTest extends MiscScreenTest {

    @Test
    public void theCircleTabShowsTheChoiceAndSearchesTeamsOrPlayers() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(1).performClick();
        waitFor(() -> screenShows(home, "本周最佳球员"));
        shadowOf(app).clearNextStartedActivities();
        home.getCurrentFragment().getView().findViewById(R.id.IV_Left).performClick();
        SearchTeamOrPlayerActivity search = openStarted();
        waitFor(() -> screenShows(search, "李强"));
    }
}
