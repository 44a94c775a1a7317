/*
 * Sends a first text to u1002 so that a recent conversation exists, then opens the share-target
 * picker with a post wrapped as a chat message. It taps the first contact row and the send button
 * of the confirmation dialog, waits until the post shows in the u1002 history with sent status,
 * and checks that the dialog closed. Each wait polls its condition through the inherited waitFor.
 */
package com.torletor.presentation.view.activity;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import com.dortera.transo.ICallback;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectShareTargetActivityTest extends SocialScreenTest {

    /**
     * Reads the u1002 history again on every call, so the polling below sees messages stored after
     * the share.
     */
    private List<ChatMessage> history() {
        return TransoContext.getInstance().getChatManager().openHistory("u1002").retrieve(10);
    }

    @Test
    public void aPostIsSharedToARecentContact() throws Exception {
        // A one-slot array lets the anonymous callback hand back either the message or the error;
        // the wait needs only a non-null value, so a failed send also ends it.
        final Object[] sent = new Object[1];
        TransoContext.getInstance().getChatManager().sendMessage(ChatMessage.TYPE_TEXT, "你好", "u1002", new ICallback<ChatMessage>() {
            public void onSucceed(ChatMessage result) { sent[0] = result; }
            public void onFailed(Throwable t, Object attach) { sent[0] = t; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] != null;
            }
        });

        // As the share dialog's in-app target opens it, with the post as a chat message.
        SocialNavigator.getInstance().goSelectShareTarget(caller(), new ChatMessage.Builder("来看我的进球").build());
        SelectShareTargetActivity screen = openStarted();
        final ListView contacts = (ListView) screen.findViewById(R.id.ContactList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter must hold more rows than its headers and footers together, meaning
                // at least one real contact has loaded.
                return contacts.getAdapter() != null
                        && contacts.getAdapter().getCount() > contacts.getHeaderViewsCount() + contacts.getFooterViewsCount();
            }
        });
        // The first position after the header rows is the first contact.
        int row = contacts.getHeaderViewsCount();
        contacts.getAdapter().getView(row, null, contacts).performClick();
        // The row tap opens a confirmation dialog, and ShadowDialog returns the most recently
        // shown one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sendBtn).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatMessage m : history()) {
                    if ("来看我的进球".equals(m.getMessage()) && m.getStatus() == ChatMessage.STATUS_SENT) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Once the post is stored as sent, the dialog must already be dismissed.
        assertFalse(confirm.isShowing());
    }
}
