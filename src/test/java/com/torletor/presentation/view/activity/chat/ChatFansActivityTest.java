/*
 * Seeds a one-way follow from u1002 to u1001, opens u1001's fans list and checks that the first
 * fan is 李强 with a 关注 button. Tapping it must change that user's relation to 1, after which a
 * newly built row shows 互相关注.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFansActivityTest extends SocialScreenTest {

    @Override
    protected void seed(Store db) {
        // Only u1002 follows u1001, which makes u1002 a fan who is not yet followed back.
        db.add("follows", new HZHMap().put("from", "u1002").put("to", "u1001"));
    }

    @Test
    public void aFanIsListedAndFollowedBack() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Relation 3 is what this one-way follow yields for u1002; waiting for it means
                // the relations have loaded.
                return UserCenter.getInstance().getRelation("u1002") == 3;
            }
        });
        SocialNavigator.getInstance().goChatFans(caller(), "u1001");
        ChatFansActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.chat_new_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        final int row = list.getHeaderViewsCount();
        assertEquals("李强", ((User) list.getAdapter().getItem(row)).getNickName());
        // getView builds the row without a recycled view, so the button shows the item's current
        // relation.
        TextView button = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.follow_tv);
        assertEquals("关注", button.getText().toString());

        button.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter's item at that row reports relation 1, the value the
                // mutual-follow seed in other tests also yields.
                return ((User) list.getAdapter().getItem(row)).getRelation() == 1;
            }
        });
        // A fresh row is built because the earlier button is not part of the list, so only a new
        // view shows the changed text.
        TextView redrawn = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.follow_tv);
        assertEquals("互相关注", redrawn.getText().toString());
    }
}
