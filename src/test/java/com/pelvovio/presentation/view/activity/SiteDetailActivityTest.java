/*
 * Reaches a site's detail screen as a user does, by searching 朝阳公园 and tapping the first row of
 * the search's site tab. It then checks that the screen shows the site and sends a comment to the
 * backend. It also checks that the SINA share ends in an error toast and that the name survives a
 * recreate.
 */
package com.pelvovio.presentation.view.activity;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import com.torletor.presentation.view.widget.ShareProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteDetailActivityTest extends MiscScreenTest {

    /** A site's detail as the search's site tab opens it. */
    private SiteDetailActivity openFoundSite() throws Exception {
        PBNavigator.getInstance().goSearchAll(caller());
        SearchAllActivity search = openStarted();
        EditText input = (EditText) search.findViewById(R.id.InputEdit);
        input.setText("朝阳公园");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Switches the pager to the site tab before the wait, so that the list looked up below is
        // the one that fills.
        search.jumpTo("site");
        waitFor(() -> screenShows(search, "朝阳公园球场"));
        // The site list is read from the pager's child at index 3. This depends on the pager
        // holding that tab's page in that position.
        android.widget.ListView sites = (android.widget.ListView) ((android.support.v4.view.ViewPager) search.findViewById(R.id.ViewPager))
                .getChildAt(3).findViewById(R.id.ListView);
        // The adapter's count includes header and footer rows. With one header and no footer, the
        // count must reach 2 before a real site row exists.
        waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > sites.getHeaderViewsCount() + sites.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first real row. performItemClick fires the list's
        // item listener, which starts the detail screen that openStarted then builds.
        sites.performItemClick(null, sites.getHeaderViewsCount(), 0);
        return openStarted();
    }

    @Test
    public void aSitesDetailShowsItAndTakesAComment() throws Exception {
        SiteDetailActivity screen = openFoundSite();
        assertEquals("朝阳公园球场", text(screen, R.id.NameView));
        type(screen, R.id.inputComment_et, "场地很好");
        screen.findViewById(R.id.sendBtn).performClick();
        // Waits first for the comment to land in the backend's comments table, then for the screen
        // to show it. Together the two waits check both the send and the refresh of the list.
        waitFor(() -> server.db.t("comments").size() == 1);
        waitFor(() -> screenShows(screen, "场地很好"));
    }

    @Test
    public void sharingASiteShowsTheRefusalOfTheShareStandIn() throws Exception {
        SiteDetailActivity screen = openFoundSite();
        screen.findViewById(R.id.IV_Right).performClick();
        // The share action shows a dialog whose grid lists the platforms, each item a
        // ShareProvider.SharePlatform.
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            if ("SINA".equals(((ShareProvider.SharePlatform) platforms.getAdapter().getItem(i)).Id)) {
                // Clicks each platform whose Id is SINA. The wait below expects that share to fail
                // with 分享错误.
                platforms.performItemClick(null, i, i);
            }
        }
        waitForToast("分享错误");
    }

    @Test
    public void aSitesDetailStillShowsItAfterTheScreenTurns() throws Exception {
        // Builds the site by hand with id 4001 instead of going through the search, so this test
        // does not depend on the search screen.
        Site site = new Site("朝阳公园球场");
        site.setId(4001L);
        PBNavigator.getInstance().goSiteDetail(caller(), site);
        ActivityController<SiteDetailActivity> screen = Robolectric.buildActivity(SiteDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // recreate() destroys the activity and builds a new instance, as a rotation does. The
        // assert then reads the name from that new instance.
        screen.recreate();
        assertEquals("朝阳公园球场", text(screen.get(), R.id.NameView));
    }
}
