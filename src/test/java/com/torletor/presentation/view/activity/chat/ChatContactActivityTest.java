/*
 * Seeds twelve mutual friends for u1001 and loads one of them into the user cache through an
 * earlier lookup. The contact screen must first list ten friends with u1002 on top, and all twelve
 * once the footer row is tapped.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.widget.ListView;

import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatContactActivityTest extends SocialScreenTest {

    /** Twelve friends (mutual follows): 李强 and eleven more. */
    @Override
    protected void seed(Store db) {
        for (int i = 0; i < 12; i++) {
            // Gives u1002 for i = 0 and u11 followed by 10 + i otherwise, so i = 1 gives u1111 and
            // i = 11 gives u1121.
            String id = i == 0 ? "u1002" : "u11" + (10 + i);
            // u1002 gets no user row here; its nickname is read elsewhere without this seed adding
            // it.
            if (i > 0) {
                db.add("users", new HZHMap().put("id", id).put("nickName", "球友" + i).put("type", "user"));
            }
            db.add("follows", new HZHMap().put("from", "u1001").put("to", id));
            db.add("follows", new HZHMap().put("from", id).put("to", "u1001"));
        }
    }

    private static int rows(ListView list) {
        // Counts data rows only, taking the header and footer views off the adapter count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void friendsAreListedTenAtATimeAndTheFooterLoadsTheRestWhenSomeWereSeenBefore() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserCenter.getInstance().getRelation("u1121") == 1; // the relations loaded at login
            }
        });
        // 李强 was seen before, so his record comes from the cache and not from the backend.
        final Object[] seen = new Object[1];
        // The lookup's result or its error both end the wait below; only its side effect on the
        // user cache matters here.
        UserCenter.getInstance().getUserList(new ArrayList<>(Collections.singletonList("u1002")), false, new ICallback<List<User>>() {
            public void onSuccess(List<User> users) { seen[0] = users; }
            public void onFail(Throwable e) { seen[0] = e; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen[0] != null;
            }
        });
        SocialNavigator.getInstance().goChatContact(caller());
        ChatContactActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.friend_list_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 10;
            }
        });
        // u1002 must still come first although its record came from the cache.
        assertEquals("u1002", ((User) list.getAdapter().getItem(list.getHeaderViewsCount())).getId());

        // The last adapter position is the footer row, and clicking it loads the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 12;
            }
        });
    }
}
