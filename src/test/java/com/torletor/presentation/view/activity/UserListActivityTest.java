/*
 * Seeds a mutual follow between u1001 and u1002, waits until the user center knows it, then opens
 * u1001's friends list and taps the first row. The screen must finish with RESULT_OK and return
 * the picked User, whose id is u1002, as the "data" parcelable.
 */
package com.torletor.presentation.view.activity;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserListActivityTest extends SocialScreenTest {

    /**
     * The two store rows, one for each direction, make the follow mutual.
     */
    @Override
    protected void seed(Store db) {
        db.add("follows", new HZHMap().put("from", "u1001").put("to", "u1002"));
        db.add("follows", new HZHMap().put("from", "u1002").put("to", "u1001"));
    }

    @Test
    public void aFriendIsPickedFromTheList() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Relation 1 is what the seeded mutual follow yields for u1002; waiting for it
                // makes sure the list opens only after the relation is known.
                return UserCenter.getInstance().getRelation("u1002") == 1;
            }
        });
        SocialNavigator.getInstance().goUserList(caller(), "u1001", true, UserListActivity.TYPE_FRIENDS, 7);
        UserListActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.ListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rows beyond the headers and footers mean at least one friend has loaded.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // Tapping the first item after the headers picks that user and sets the result checked
        // below.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("u1002", ((User) shadowOf(screen).getResultIntent().getParcelableExtra("data")).getId());
    }
}
