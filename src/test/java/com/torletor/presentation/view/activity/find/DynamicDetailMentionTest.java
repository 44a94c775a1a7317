/*
 * Checks that a mention in a post's text is a tappable link to that user's page. The seed stores a
 * post whose description Message.convertContent builds from an At element for u1002 and a text
 * element. The test opens that post and waits for its laid-out text. It checks that exactly one
 * AtReplaceClickSpan covers @李强@. It then dispatches a down and an up touch over the span and
 * reads which activity that tap started.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Text;
import com.pelvovio.presentation.view.activity.own.UserCenterActivity;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.widget.text.AtReplaceClickSpan;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicDetailMentionTest extends SocialScreenTest {
    /**
     * The id the store gave the seeded post. It is set in seed and read by the test to open that
     * post.
     */
    private long mPost;

    /** A post of 张伟 that mentions 李强. */
    @Override
    protected void seed(Store db) {
        At at = new At("李强");
        at.setUserId("u1002");
        // The At element carries u1002, so the screen has a user id to link the mention to. The
        // text element supplies the visible words.
        String description = Message.convertContent(Arrays.<Element>asList(at, new Text("@李强@ 传得好")));
        // add returns the stored row, and its assigned id is kept. The default of 0 would only
        // come back if that row had no id.
        mPost = db.add("weibos", new HZHMap().put("userId", "u1001").put("description", description)
                .put("createTime", "2026-04-01 10:00:00").put("auth", 1).put("status", 0)).getLong("id", 0);
    }

    @Test
    public void tappingAMentionInAPostOpensTheUsersPage() throws Exception {
        SocialNavigator.getInstance().goDynamicDetail(app, mPost);
        final DynamicDetailActivity screen = openStarted();
        final TextView content = (TextView) screen.findViewById(R.id.content_tv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null layout means the text has not been measured yet, and the touch
                // coordinates below need that layout. The prefix check waits for the post's text
                // instead of an empty view.
                return content.isShown() && content.getLayout() != null && content.getText().toString().startsWith("@李强@");
            }
        });
        Spanned text = (Spanned) content.getText();
        // Exactly one span is expected, and it must cover exactly @李强@, which runs from offset 0
        // to 4 because the text starts with it.
        AtReplaceClickSpan[] spans = text.getSpans(0, text.length(), AtReplaceClickSpan.class);
        assertEquals(1, spans.length);
        assertEquals("@李强@", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        Layout layout = content.getLayout();
        // x lies one character into the text, past the left padding. With the span covering
        // offsets 0 to 4, the touch falls inside the mention.
        float x = content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(1);
        // y lies one pixel below the top of the first line, plus the top padding, so it is on the
        // line where the mention starts.
        float y = content.getTotalPaddingTop() + layout.getLineTop(0) + 1;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap on the span.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // getNextStartedActivity takes the intent off the queue. The user page must be
        // UserCenterActivity, with u1002 in the user_id query of its data URI.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u1002", opened.getData().getQueryParameter("user_id"));
    }
}
