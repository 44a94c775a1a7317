package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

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

    @Test
    public void aUserIsFoundByNickname() throws Exception {
        SocialNavigator.getInstance().goUserSearch(caller());
        UserSearchActivity screen = openStarted();
        EditText input = (EditText) screen.findViewById(R.id.search_et);
        input.setText("李强");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        final ListView list = (ListView) screen.findViewById(R.id.add_result_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        assertEquals("u1002", ((User) list.getAdapter().getItem(list.getHeaderViewsCount())).getId());
    }
}
