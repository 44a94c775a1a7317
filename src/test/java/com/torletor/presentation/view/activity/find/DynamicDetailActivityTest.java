/*
 * Checks the post detail screen opened by id 8001. A comment and a like sent from the screen must
 * show up once the backend has answered. The post's author must see the control at IV_Right. Each
 * test waits until content_ll is shown before it touches any control.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.widget.ListView;

import com.torletor.R;
import com.torletor.data.bean.social.Reply;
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
public class DynamicDetailActivityTest extends SocialScreenTest {

    @Test
    public void aCommentAndALikeOnAPostAreKeptByTheBackend() throws Exception {
        SocialNavigator.getInstance().goDynamicDetail(app, 8001L);
        final DynamicDetailActivity screen = openStarted();
        // Sending is only tried once the post's content view is visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.content_ll).isShown();
            }
        });

        ((com.torletor.presentation.view.widget.LimitEditText) screen.findViewById(R.id.inputComment_et)).setText("周六见");
        screen.findViewById(R.id.sendBtn).performClick();
        final ListView comments = (ListView) screen.findViewById(R.id.ListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getAdapter().getCount() > 0;
            }
        });
        // The first comment row is expected to be the one just sent, credited to u1001.
        assertEquals("u1001", ((Reply) comments.getAdapter().getItem(0)).getCommentUserId());

        screen.findViewById(R.id.like_ll).performClick();
        // like_iv turns activated once the like is accepted. The wait already proves this, and the
        // assert below states it as the test's outcome.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.like_iv).isActivated();
            }
        });
        assertTrue(screen.findViewById(R.id.like_iv).isActivated());
    }

    @Test
    public void theAuthorOfAPostOpenedByIdMayDeleteIt() throws Exception {
        // IV_Right is checked only after content_ll shows, so its visibility reflects the loaded
        // post's author and not the screen's first layout.
        SocialNavigator.getInstance().goDynamicDetail(app, 8001L); // 8001 is u1001's own post
        final DynamicDetailActivity screen = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.content_ll).isShown();
            }
        });
        assertTrue(screen.findViewById(R.id.IV_Right).isShown());
    }
}
