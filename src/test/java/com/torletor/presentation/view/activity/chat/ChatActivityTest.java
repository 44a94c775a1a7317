package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.widget.ListView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatActivityTest extends SocialScreenTest {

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
        ChatMessage sent = (ChatMessage) history.getAdapter().getItem(history.getHeaderViewsCount());
        assertEquals("u1002", sent.getTo());
    }

    /** A message to a team's group (team detail → 聊天) reaches another member's connection. */
    @Test
    public void aGroupMessageReachesTheOtherMembers() throws Exception {
        final OtherUser li = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "13800000002", "123456");
        SocialNavigator.getInstance().goChat(app, "team_t2002");
        ChatActivity screen = openStarted();
        ((com.torletor.presentation.view.widget.LimitEditText) screen.findViewById(R.id.chat_input_et)).setText("今晚集合");
        screen.findViewById(R.id.chat_send_btn).performClick();
        HZHMap push = AppHost.waitFor(() -> {
            HZHMap m = li.pushes.poll();
            return m != null && "chat".equals(m.getString("type")) ? m : null;
        });
        assertEquals("team_t2002", push.getString("to"));
        assertEquals("u1001", push.getString("from"));
        li.close();
    }
}
