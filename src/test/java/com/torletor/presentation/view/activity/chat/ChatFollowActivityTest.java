/*
 * Makes u1001 follow u1002 through the HTTP gate, opens u1001's follow list and checks that the
 * first row is 李强 with a 取消关注 button. Tapping it must empty the list and show the empty panel.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.social.Attention;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFollowActivityTest extends SocialScreenTest {

    @Test
    public void aFollowedUserIsListedAndCanBeUnfollowed() throws Exception {
        final Object[] done = new Object[1];
        // Success and failure both end the wait below, so a failed follow shows up later as a
        // missing row rather than here.
        SocialHttpGate.getInstance().followUser("u1002", 1, new ICallback<Attention>() {
            public void onSuccess(Attention a) { done[0] = true; }
            public void onFail(Throwable e) { done[0] = e; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] != null;
            }
        });

        SocialNavigator.getInstance().goChatFollow(caller(), "u1001");
        ChatFollowActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.chat_new_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More rows than headers and footers mean at least one followed user has loaded.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        int row = list.getHeaderViewsCount();
        assertEquals("李强", ((User) list.getAdapter().getItem(row)).getNickName());

        final TextView button = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.follow_tv);
        assertEquals("取消关注", button.getText().toString());
        button.performClick();
        // The own follow list reloads on the unfollow event, and the user leaves it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A count equal to headers plus footers means no data rows are left.
                return list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // With no followed users left, the screen must show its empty panel.
        assertTrue(screen.findViewById(R.id.EmptyPanel).getVisibility() == View.VISIBLE);
    }
}
