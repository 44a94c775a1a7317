/*
 * Exercises the notices of team t2001: a notice seeded in the store must be listed, the publish
 * screen's send must be disabled while empty, and a typed notice must be saved, handed back to the
 * list and shown beside the first. The result is forwarded by hand with receiveResult, since
 * Robolectric delivers no result between activities on its own.
 */
package com.pelvovio.presentation.view.activity.message;

import android.content.Intent;

import com.pelvovio.R;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Team notices of 朝阳猛虎: one read from the backend, one published; an empty notice can't be published. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends PelvovioScreenTest {

    @Test
    public void aPublishedNoticeJoinsTheTeamsNotices() throws Exception {
        server.db.add("notices", new HZHMap().put("id", "n1").put("scope", "team").put("scope_id", "t2001")
                .put("content", "周六下午训练").put("creator", "u1001").put("create_time", System.currentTimeMillis()));
        PBNavigator.getInstance().goTeamNotice(caller(), "t2001");
        final NoticeActivity notices = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(notices).contains("周六下午训练");
            }
        });
        notices.rightTextClick(null);
        // The intent is peeked, not consumed, so openStarted can still take it and receiveResult
        // can match the result to this request.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        final PublishNoticeActivity publish = openStarted();
        // With nothing typed, the right-hand send text is disabled.
        assertFalse(publish.getRightText().isEnabled());
        type(publish, R.id.content_et, "本周队费请交给队长");
        publish.rightTextClick(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        // Hands the finished publish screen's result intent back to the list with result code 1.
        shadowOf(notices).receiveResult(asked, 1, shadowOf(publish).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(notices).contains("本周队费请交给队长") && texts(notices).contains("周六下午训练");
            }
        });
        // The store must hold exactly two notices for t2001: the seeded one and the published one.
        assertEquals(2, server.db.all("notices", n -> "t2001".equals(n.getString("scope_id"))).size());
    }
}
