/*
 * Tests the chat screen against the stub backend: a text to a user must reach sent status, a group
 * text must arrive as a push on a second member's connection, a partner's message must show once,
 * and stored history must show oldest first. The second member logs in through OtherUser on the
 * port taken from the Transo global options. The helpers position and shown scan the history
 * adapter for messages containing given words, giving the first index or the number of matches.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.dortera.transo.msg.content.element.Text;
import com.bumptech.glide.request.target.ViewTarget;
import com.pelvovio.AppHost;
import com.pelvovio.OtherUser;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatActivityTest extends SocialScreenTest {
    static {
        ViewTarget.setTagId(R.id.glide_tag); // as the app's start sets it (RuntimeContext), for the partner's avatar
    }

    @Test
    public void aTextSentToAUserIsConfirmedByTheBackend() throws Exception {
        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        ((com.torletor.presentation.view.widget.LimitEditText) screen.findViewById(R.id.chat_input_et)).setText("周六踢球吗");
        screen.findViewById(R.id.chat_send_btn).performClick();

        final ListView history = (ListView) screen.findViewById(R.id.chat_show_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < history.getAdapter().getCount(); i++) {
                    Object item = history.getAdapter().getItem(i);
                    if (item instanceof ChatMessage && ((ChatMessage) item).getStatus() == ChatMessage.STATUS_SENT) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The first item after the headers is taken to be the message this test sent.
        ChatMessage sent = (ChatMessage) history.getAdapter().getItem(history.getHeaderViewsCount());
        assertEquals("u1002", sent.getTo());
    }

    /** A message to a team's group (team detail → 聊天) reaches another member's connection. */
    @Test
    public void aGroupMessageReachesTheOtherMembers() throws Exception {
        // Opens a second connection with these credentials on the same port as the app's own, so
        // pushes to that user can be read from its pushes queue.
        final OtherUser li = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "13800000002", "123456");
        SocialNavigator.getInstance().goChat(app, "team_t2002");
        ChatActivity screen = openStarted();
        ((com.torletor.presentation.view.widget.LimitEditText) screen.findViewById(R.id.chat_input_et)).setText("今晚集合");
        screen.findViewById(R.id.chat_send_btn).performClick();
        // Polls li's pushes queue until a push of type chat arrives; returning null keeps the wait
        // going, and each push polled on the way is used up.
        HZHMap push = AppHost.waitFor(() -> {
            HZHMap m = li.pushes.poll();
            return m != null && "chat".equals(m.getString("type")) ? m : null;
        });
        // The push is addressed to the team conversation id and names the app's own user, u1001,
        // as sender.
        assertEquals("team_t2002", push.getString("to"));
        assertEquals("u1001", push.getString("from"));
        li.close();
    }

    /** A message that 李强 sends, on his own connection, to the open chat shows in it once, and once again when the chat is reopened. */
    @Test
    public void aMessageFromThePartnerShowsOnceInTheOpenChat() throws Exception {
        final OtherUser li = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "13800000002", "123456");
        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        // The partner sends a user-scoped text to u1001 over its own connection, stamped with the
        // current time.
        li.request(0x03000004, "chat", new HZHMap().put("messageType", ChatMessage.TYPE_TEXT).put("scope", "user").put("to", "u1001")
                .put("level", 5).put("timestamp", System.currentTimeMillis()).put("message", new Text("周六踢球吗").toMessage()));
        final ListView history = (ListView) screen.findViewById(R.id.chat_show_lv);
        waitFor(() -> shown(history, "周六踢球吗") > 0);
        // Running the main looper until it is idle lets any later second delivery of the same
        // message reach the adapter, so a count of 1 rules out a duplicate.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown(history, "周六踢球吗"));
        // Opening the chat again builds the list from stored history; the message must still
        // appear exactly once.
        SocialNavigator.getInstance().goChat(app, "u1002");
        final ListView reopened = (ListView) ((ChatActivity) openStarted()).findViewById(R.id.chat_show_lv);
        waitFor(() -> shown(reopened, "周六踢球吗") > 0);
        assertEquals(1, shown(reopened, "周六踢球吗"));
        li.close();
    }

    /** Stored messages weeks apart are shown oldest first when the chat opens. */
    @Test
    public void historyWeeksApartIsShownOldestFirst() throws Exception {
        long now = System.currentTimeMillis();
        IChatManger chats = TransoContext.getInstance().getChatManager();
        // 40 days back is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, which is beyond the int range,
        // hence the long literal 40L.
        chats.putMessage(new ChatMessage.Builder(new Text("上个月的比分").toMessage()).user().from("u1002").to("u1001")
                .timestamp(now - 40L * 24 * 3600 * 1000).status(ChatMessage.STATUS_RECEIVED).build());
        // Both messages are stored as received from u1002 before the chat opens, so the screen
        // gets them only from stored history.
        chats.putMessage(new ChatMessage.Builder(new Text("今天的比分").toMessage()).user().from("u1002").to("u1001")
                .timestamp(now).status(ChatMessage.STATUS_RECEIVED).build());
        SocialNavigator.getInstance().goChat(app, "u1002");
        final ListView history = (ListView) ((ChatActivity) openStarted()).findViewById(R.id.chat_show_lv);
        waitFor(() -> shown(history, "今天的比分") > 0 && shown(history, "上个月的比分") > 0);
        // Oldest first means the month-old message has the smaller adapter index.
        assertTrue(position(history, "上个月的比分") < position(history, "今天的比分"));
    }

    /**
     * Returns the adapter index of the first message containing the words, or -1; the index counts
     * header rows too.
     */
    private static int position(ListView history, String words) {
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            Object item = history.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getMessage().contains(words)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every matching row instead of stopping at the first, so a duplicated delivery shows
     * up as 2.
     */
    private static int shown(ListView history, String words) {
        int n = 0;
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            Object item = history.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getMessage().contains(words)) {
                n++;
            }
        }
        return n;
    }
}
