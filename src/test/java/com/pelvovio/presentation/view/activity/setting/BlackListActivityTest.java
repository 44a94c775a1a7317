/*
 * Removes one of two blacklisted users through the blacklist screen, reached via settings and
 * privacy, and checks both the list and the server table. The test first refreshes the user
 * centre's relation lists, so the two seeded rows are known before the screen opens.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.telnevan.model.HZHMap;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest extends MiscScreenTest {

    @Test
    public void aUserRemovedFromTheBlackListLeavesItAndTheOtherStays() throws Exception {
        server.db.add("blacklist", new HZHMap().put("owner", "u1001").put("userId", "u1002"));
        server.db.add("blacklist", new HZHMap().put("owner", "u1001").put("userId", "u1003"));
        // the relations the app loads at login (SocialContext.onLogin), now with these two
        final boolean[] synced = new boolean[1];
        // synced is set only in onSuccess and polled below; a failure leaves it false, so the wait
        // does not pass.
        UserCenter.getInstance().getAll(new ICallback<List<String>>() {
            public void onSuccess(List<String> ids) { synced[0] = true; }
            public void onFail(Throwable t) {}
        }, true);
        waitFor(() -> synced[0]);

        SettingActivity.startActivity(caller());
        SettingActivity setting = openStarted();
        setting.findViewById(R.id.privacy).performClick();
        PrivacySetActivity privacy = openStarted();
        privacy.findViewById(R.id.blackList).performClick();
        BlackListActivity blacks = openStarted();
        // Both seeded users must be listed before one is removed.
        waitFor(() -> items(blacks, R.id.lv).size() == 2);

        ListView list = (ListView) blacks.findViewById(R.id.lv);
        // The ListView has header views, so its adapter is unwrapped to get a row by data position
        // and reach that row's remove button.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The server's order is not assumed: the row to remove is chosen by nickname.
        int li = "李强".equals(((User) rows.getItem(0)).getNickName()) ? 0 : 1;
        rows.getView(li, null, list).findViewById(R.id.btn_remove).performClick();
        // Removal asks for confirmation in a popup window, and the delete happens only through its
        // confirm button.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_hint_sure).performClick();
        waitFor(() -> items(blacks, R.id.lv).size() == 1);
        assertEquals("王五", ((User) items(blacks, R.id.lv).get(0)).getNickName());
        // Only u1003's row is left for owner u1001, on screen and on the server.
        assertEquals("u1003", server.db.first("blacklist", b -> "u1001".equals(b.getString("owner"))).getString("userId"));
        assertEquals(1, server.db.all("blacklist", b -> "u1001".equals(b.getString("owner"))).size());
    }
}
