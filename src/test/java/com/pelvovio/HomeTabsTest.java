package com.pelvovio;

import android.os.Looper;
import android.view.ViewGroup;

import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.find.FriendsCircleFragment;
import com.pelvovio.presentation.view.fragment.MeFragment;
import com.pelvovio.presentation.view.fragment.RecentMessageFragmentRefreshable;
import com.pelvovio.presentation.view.fragment.home.CityFragment;
import com.pelvovio.presentation.view.fragment.home.MainFragment;
import com.pelvovio.utils.VersionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home after the start: each tab of the bottom bar opens its fragment.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTabsTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void eachTabOpensItsFragment() throws Exception {
        // Saving the version first keeps the start off the new-version guide. follow could not get
        // past the guide, since nothing here taps its skip button.
        new VersionHelper().saveVersion(host.boot());
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        Class<?>[] tabs = {CityFragment.class, FriendsCircleFragment.class, MainFragment.class,
                RecentMessageFragmentRefreshable.class, MeFragment.class};
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.BottomBar);
        for (int i = 0; i < tabs.length; i++) {
            bar.getChildAt(i).performClick();
            // Lets the main looper run the work the click posted, such as the fragment switch,
            // before the fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], home.getCurrentFragment().getClass());
            assertTrue(home.getCurrentFragment().getUserVisibleHint() && home.getCurrentFragment().getView().isShown());
        }
    }
}
