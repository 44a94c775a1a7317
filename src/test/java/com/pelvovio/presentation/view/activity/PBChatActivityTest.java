/*
 * Sends a text in a team's group chat and checks that the chat list ends up holding it in the sent
 * status, addressed to that team's group. Backend start, login and the wait helpers come from the
 * base classes.
 */
package com.pelvovio.presentation.view.activity;

import android.content.Intent;
import android.widget.ListView;

import com.dortera.transo.chat.ChatMessage;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.MiscScreenTest;
import com.torletor.presentation.view.widget.LimitEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PBChatActivityTest extends MiscScreenTest {

    @Test
    public void aTextInTheTeamChatIsConfirmedByTheBackend() throws Exception {
        // a chat notification reaches a user stored on the device, for whom the app's start ran delayInit
        RuntimeContext.getInstance().delayInit();
        // The screen is opened directly with an intent that carries the group id built from team
        // t2001 and the group scope, not through the navigator.
        Intent intent = new Intent(app, PBChatActivity.class).putExtra("chat_id", Team.createGroupId("t2001")).putExtra("scope_type", "group");
        PBChatActivity screen = Robolectric.buildActivity(PBChatActivity.class, intent).setup().get();
        ((LimitEditText) screen.findViewById(R.id.chat_input_et)).setText("周六训练");
        screen.findViewById(R.id.chat_send_btn).performClick();
        // The send only starts a round trip, so this polls until some ChatMessage in the list has
        // reached STATUS_SENT; checking right after the click would see it before the reply.
        waitFor(() -> {
            for (Object item : items(screen, R.id.chat_show_lv)) {
                if (item instanceof ChatMessage && ((ChatMessage) item).getStatus() == ChatMessage.STATUS_SENT) {
                    return true;
                }
            }
            return false;
        });
        // Item 0 is taken as the message just sent, so this relies on that message being the first
        // row of the list.
        assertEquals(Team.createGroupId("t2001"), ((ChatMessage) items(screen, R.id.chat_show_lv).get(0)).getTo());
    }
}
