/*
 * Checks that the contact search screen filters the current user's friends by nickname. The seed
 * adds the user u1111, named 球友1. It then adds follows in both directions between u1001 and each
 * of u1002 and u1111, so that both count as friends. Typing 李 in the search field must leave u1002
 * alone in the result list.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactSearchActivityTest extends SocialScreenTest {

    /** Two friends: 李强 and 球友1. */
    @Override
    protected void seed(Store db) {
        db.add("users", new HZHMap().put("id", "u1111").put("nickName", "球友1").put("type", "user"));
        // Every id gets two rows, one follow from u1001 and one back to it.
        for (String id : new String[]{"u1002", "u1111"}) {
            db.add("follows", new HZHMap().put("from", "u1001").put("to", id));
            db.add("follows", new HZHMap().put("from", id).put("to", "u1001"));
        }
    }

    @Test
    public void friendsAreFilteredByNickname() throws Exception {
        SocialNavigator.getInstance().goContactSearch(caller());
        ContactSearchActivity screen = openStarted();
        ((EditText) screen.findViewById(R.id.search_et)).setText("李");

        final ListView list = (ListView) screen.findViewById(R.id.search_friend_lv);
        // The wait ends as soon as the first row arrives. The exact count is asserted afterwards,
        // so a second friend that slipped through the filter would fail the test.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("u1002", ((User) list.getAdapter().getItem(0)).getId());
    }
}
