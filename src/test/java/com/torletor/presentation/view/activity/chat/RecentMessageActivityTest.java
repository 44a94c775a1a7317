/*
 * Checks that the recent chats list names each partner and shows a short form of each chat's last
 * message. A picture from u1003 and a voice clip from u1004 are put straight into the chat store
 * as received messages. A text is sent to u1002 through the chat manager. Once that send reports
 * success or failure, the recent list opens, and each data row is read into a map from its message
 * words to the partner's nickname.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortera.transo.ICallback;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.msg.content.element.Audio;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentMessageActivityTest extends SocialScreenTest {

    /** A message of another chat that u1001 received earlier, in the chat's markup, as the chat store keeps it. */
    private static void received(String from, String content) {
        // Built as a user message with the received status, so it lands in the store as a message
        // delivered to u1001, not one sent by it.
        TransoContext.getInstance().getChatManager().putMessage(new ChatMessage.Builder(content).user().from(from).to("u1001")
                .status(ChatMessage.STATUS_RECEIVED).build());
    }

    @Test
    public void aChatIsListedWithThePartnersNameAndTheWordsOfTheLastTextPictureOrVoice() throws Exception {
        received("u1003", new Image("http://127.0.0.1/p.png").toMessage());
        received("u1004", new Audio("http://127.0.0.1/v.amr").toMessage());
        // One-slot array, so the anonymous callback can record its outcome. Either the result or
        // the throwable fills it, and the wait below ends on whichever comes first.
        final Object[] sent = new Object[1];
        TransoContext.getInstance().getChatManager().sendMessage(ChatMessage.TYPE_TEXT, new Text("周六踢球吗").toMessage(), "u1002", new ICallback<ChatMessage>() {
            public void onSucceed(ChatMessage result) { sent[0] = result; }
            public void onFailed(Throwable t, Object attach) { sent[0] = t; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] != null;
            }
        });

        SocialNavigator.getInstance().goRecentMessage(app);
        RecentMessageActivity screen = openStarted();
        final ListView sessions = (ListView) screen.findViewById(R.id.content_lv);
        final Map<String, String> briefs = new HashMap<String, String>(); // the partner's name by the words of the last message
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the rows between header and footer views are read. Each pass builds fresh
                // views, so a row whose words stay the same overwrites its earlier entry in the
                // map.
                for (int i = sessions.getHeaderViewsCount(); i < sessions.getAdapter().getCount() - sessions.getFooterViewsCount(); i++) {
                    View row = sessions.getAdapter().getView(i, null, sessions);
                    briefs.put(((TextView) row.findViewById(R.id.content_tv)).getText().toString(), ((TextView) row.findViewById(R.id.nicName)).getText().toString());
                }
                // The wait ends once 李强 appears as a name. That proves only that the text chat is
                // listed; the picture and voice rows are checked afterwards from the same map.
                return briefs.containsValue("李强");
            }
        });
        assertEquals("李强", briefs.get("周六踢球吗"));
        // Picture and voice messages must appear as [图片] and [语音], not as their URLs. The map
        // itself is the failure message, so a miss shows everything that was listed.
        assertTrue(briefs.toString(), briefs.containsKey("[图片]") && briefs.containsKey("[语音]"));
    }
}
