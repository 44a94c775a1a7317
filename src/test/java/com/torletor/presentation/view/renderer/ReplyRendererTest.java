/*
 * Renders one reply whose comment text mentions the same user twice, backed by a single At element
 * that carries the user id. The test checks that each "@name" run in the content view gets its own
 * AtClickSpan, and that clicking one of them starts an activity whose data string contains that
 * id. A real activity supplies the inflater, so the rendered views have an activity context whose
 * started intents Robolectric records.
 */
package com.torletor.presentation.view.renderer;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.R;
import com.torletor.data.bean.social.Reply;
import com.torletor.presentation.view.widget.text.AtClickSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplyRendererTest {

    @Test
    public void everyMentionInACommentLinksToTheUsersHome() {
        At at = new At("李强");
        at.setUserId("u1002");
        Reply reply = new Reply();
        reply.setCommentNickName("张伟");
        // The creation time is the current moment, written in the "yyyy-MM-dd HH:mm:ss" form the
        // Reply field is given here.
        reply.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The text holds two mentions of one name but there is only one At element, so both spans
        // must be resolved from that one element by name.
        reply.setComment(Message.convertContent(Arrays.<Element>asList(new Text("@李强 好球，@李强 再来"), at)));

        // setup takes the activity through create, start and resume so it can inflate views and
        // record started activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No parent is passed, so render must inflate and return a standalone row.
        View row = new ReplyRenderer(null).render(reply, LayoutInflater.from(activity), null);
        TextView content = (TextView) row.findViewById(R.id.replyContent_tv);
        Spanned text = (Spanned) content.getText();
        AtClickSpan[] spans = text.getSpans(0, text.length(), AtClickSpan.class);
        assertEquals(2, spans.length);
        // The span covers exactly the mention including its "@" sign, with no trailing space.
        assertEquals("@李强", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        spans[1].onClick(content);
        String link = shadowOf(activity).getNextStartedActivity().getDataString();
        // The link is passed as the failure message so a mismatch shows the actual data string.
        assertTrue(link, link.contains("u1002"));
    }
}
