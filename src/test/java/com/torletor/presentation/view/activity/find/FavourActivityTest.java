/*
 * Checks the list of users who liked a post. One like from u1002 on post 8001 is seeded. The title
 * must read 1人赞了, the row must show 李强, and tapping the row must open UserCenterActivity for
 * u1002. The test waits for a data row beyond the headers and footers, then works on the view at
 * the first data position.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.presentation.view.activity.own.UserCenterActivity;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavourActivityTest extends SocialScreenTest {

    @Override
    protected void seed(Store db) {
        // A single like, so the title's count is 1 and the list has one data row.
        db.add("likes", new HZHMap().put("weiboId", new HZHLong(8001L)).put("userId", "u1002").put("createTime", "2026-04-01 09:00:00"));
    }

    @Test
    public void thoseWhoLikedAPostAreListedAndOpenTheirPage() throws Exception {
        SocialNavigator.getInstance().goFavour(caller(), 8001L);
        FavourActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The title carries the like count. With the single seeded like, it must read exactly
        // 1人赞了.
        assertEquals("1人赞了", ((TextView) screen.findViewById(R.id.TV_Title)).getText().toString());
        int row = list.getHeaderViewsCount();
        android.view.View view = list.getAdapter().getView(row, null, list);
        assertEquals("李强", ((TextView) view.findViewById(R.id.nickname_tv)).getText().toString());

        // The click passes the same position the view was taken from, so the list's item listener
        // acts on the first data row.
        list.performItemClick(view, row, row);
        // The opened page must be the user page for the liker, with the id carried in the user_id
        // query of the intent's data URI.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u1002", opened.getData().getQueryParameter("user_id"));
    }
}
