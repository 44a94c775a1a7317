/*
 * Checks the feed screen. Opened for u1001, it must list a post from the backend. Opened for a
 * topic, it must show the empty panel once a refresh finds the topic's only post deleted. Both
 * tests wait for a data row between header and footer views. The second then flags post 8001 as
 * deleted in the server store, calls onRefresh, and waits for the list to hold no data rows.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.torletor.R;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifeCircleActivityTest extends SocialScreenTest {

    @Test
    public void aUsersFeedShowsTheirPostsFromTheBackend() throws Exception {
        SocialNavigator.getInstance().goLifeCircle(app, "u1001");
        LifeCircleActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.content_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first data row sits at the header count, and its item is read as a Weibo to compare
        // the stored description.
        Weibo post = (Weibo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("#周末约球# 朝阳公园见", post.getDescription());
    }

    @Test
    public void aTopicWhosePostsAreGoneShowsTheEmptyPanelOnRefresh() throws Exception {
        SocialNavigator.getInstance().goLifeCircleWithTag(app, "周末约球");
        LifeCircleActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.content_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The post is marked deleted on the server side only. The screen learns of this through
        // the refresh that follows.
        server.db.byId("weibos", 8001).put("isDel", true);
        screen.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Equal counts mean no data rows remain, only headers and footers.
                return list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // Running the main looper's pending tasks lets the screen's posted view updates happen
        // before EmptyPanel's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.EmptyPanel).isShown());
    }
}
