/*
 * Builds a received chat card that carries a public link, stores it in the chat manager, and opens
 * the chat with its sender. It then checks that the first message row shows the card's title, and
 * that tapping the card's content opens the user center screen. That screen must receive the
 * sender id taken from the link as its user_id query parameter. The link is made with the same
 * DataUtils.createCommonPublicUri helper whose output DataUtilsTest checks on its own.
 */
package com.torletor.presentation.view.adapter.chat;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortera.transo.PushMessage;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Text;
import com.pelvovio.presentation.view.activity.own.UserCenterActivity;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.activity.chat.ChatActivity;
import com.torletor.utils.DataUtils;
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
public class ChatAdapterTest extends SocialScreenTest {

    @Test
    public void aCardsPublicLinkIsMappedAndOpensTheLinkedScreen() throws Exception {
        // The map fills the fields a push payload carries, so ChatMessage.fromPushMessage can
        // build the card the same way it would from a real push.
        HZHData data = new HZHData();
        data.put("from", "u1002");
        data.put("to", "u1001");
        data.put("scope", "user");
        data.put("messageType", "html");
        data.put("timestamp", System.currentTimeMillis());
        // Two Text elements make up the card body; the first one is what the row shows as
        // title_tv, as asserted below.
        data.put("message", Message.convertContent(Arrays.<Element>asList(new Text("好友推荐"), new Text("李强也在踢球，去看看他"))));
        // The link has the form ".../user/detail/u1002.html", and the click must turn it into a
        // user_id parameter.
        data.put("link", DataUtils.createCommonPublicUri("/user/detail", "u1002"));
        ChatMessage card = ChatMessage.fromPushMessage(new PushMessage(data));
        card.setStatus(ChatMessage.STATUS_RECEIVED);
        // The message is stored before the chat screen opens, so the history that screen loads
        // already contains it.
        TransoContext.getInstance().getChatManager().putMessage(card);

        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        final ListView history = (ListView) screen.findViewById(R.id.chat_show_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A ListView with header or footer views reports them in its adapter count, so the
                // wait only ends once at least one real message row exists beyond them.
                return history.getAdapter().getCount() > history.getHeaderViewsCount() + history.getFooterViewsCount();
            }
        });
        // The first message row sits right after the headers, so its adapter position equals the
        // header count.
        android.view.View row = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
        assertEquals("好友推荐", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        row.findViewById(R.id.contentLayout_ll).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        // The id comes from the last path segment of the link, without its ".html" suffix.
        assertEquals("u1002", opened.getData().getQueryParameter("user_id"));
    }
}
