/*
 * Checks the chat settings screen under Robolectric. Once loaded, the screen shows the partner's
 * nickname. Its pin-to-top check box keeps its state for one partner and does not carry that state
 * over to another partner. Each test starts the screen through its own static starter with a user
 * id, then works on the view that openStarted hands back.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSetActivityTest extends SocialScreenTest {

    @Test
    public void theChatPartnerIsShownAndPinningIsKept() throws Exception {
        ChatSetActivity.startActivity(caller(), "u1002");
        ChatSetActivity screen = openStarted();
        final TextView nickname = (TextView) screen.findViewById(R.id.nickname_tv);
        // The pin is only clicked after the nickname text reads 李强, so the click acts on a screen
        // that has finished loading its partner.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "李强".equals(nickname.getText().toString());
            }
        });
        ((CheckBox) screen.findViewById(R.id.set_top_cb)).performClick();

        // A second instance built from the same intent reads the pin state afresh. A checked box
        // there means the click was kept outside the first activity's views.
        ChatSetActivity again = Robolectric.buildActivity(ChatSetActivity.class, screen.getIntent()).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.set_top_cb)).isChecked());
    }

    @Test
    public void pinningOneChatLeavesTheOthersUnpinned() throws Exception {
        ChatSetActivity.startActivity(caller(), "u1002");
        ((CheckBox) ((ChatSetActivity) openStarted()).findViewById(R.id.set_top_cb)).performClick();

        // The u1003 screen opens after u1002 was pinned. Its box must start unchecked, so a pin
        // belongs to one partner and is not a shared flag.
        ChatSetActivity.startActivity(caller(), "u1003");
        assertFalse(((CheckBox) ((ChatSetActivity) openStarted()).findViewById(R.id.set_top_cb)).isChecked());
    }
}
