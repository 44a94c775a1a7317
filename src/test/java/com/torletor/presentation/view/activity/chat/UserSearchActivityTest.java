/*
 * Checks the user search screen in two ways. A search by nickname must find the matching user. A
 * tap at the end of the list must add a second page below the first. The seed adds eleven users
 * whose nicknames begin with 球友. The search helper opens the screen, types the words, fires the
 * search editor action and returns the result list for the tests to poll.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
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
public class UserSearchActivityTest extends SocialScreenTest {

    /** Eleven users named 球友1 to 球友11: one page of ten and one more. */
    @Override
    protected void seed(Store db) {
        for (int i = 1; i <= 11; i++) {
            // The ids run from u1111 to u1121: for i = 1 the id is "u11" + 11, and for i = 11 it
            // is "u11" + 21.
            db.add("users", new HZHMap().put("id", "u11" + (10 + i)).put("nickName", "球友" + i).put("type", "user"));
        }
    }

    /** Opens the search from the app's navigator and searches for the given words. */
    private ListView search(String words) throws Exception {
        SocialNavigator.getInstance().goUserSearch(caller());
        UserSearchActivity screen = openStarted();
        EditText input = (EditText) screen.findViewById(R.id.search_et);
        input.setText(words);
        // The keyboard's search action is fired only after the text is set, so the query carries
        // the whole words.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (ListView) screen.findViewById(R.id.add_result_lv);
    }

    private static int rows(ListView list) {
        // Counts data rows only. For example, an adapter count of 12 with one header and one
        // footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aUserIsFoundByNickname() throws Exception {
        final ListView list = search("李强");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null right after the search, so it is checked before
                // anything is counted.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        assertEquals("u1002", ((User) list.getAdapter().getItem(list.getHeaderViewsCount())).getId());
    }

    @Test
    public void theNextPageOfResultsIsAddedBelowTheFirst() throws Exception {
        final ListView list = search("球友");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ten rows make one full page. The wait needs exactly that many before it asks for
                // more.
                return list.getAdapter() != null && rows(list) == 10;
            }
        });
        // Clicks the view at the adapter's last position, which this test treats as the load-more
        // control. The second page holds the one remaining user, which makes eleven rows in all.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 11;
            }
        });
    }
}
