/*
 * Stores messages directly through putMessage into a chat database owned by user u1, then checks
 * per-conversation paging, group history, the recent list, counts by status and bulk status
 * updates. Sending is stubbed out, so nothing leaves the process.
 */
package com.dortera.transo.chat;

import android.app.Application;

import com.dortera.transo.ICallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Storage rules of the chat database: conversation keys, paging, recent chats and status counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteChatManagerTest {
    /**
     * The no-op sendChatMessage keeps the manager off the network; u1 is the owner, so user chats
     * are keyed by the other party.
     */
    private final SqliteChatManager manager = new SqliteChatManager(RuntimeEnvironment.getApplication(), "u1") {
        @Override
        protected void sendChatMessage(ChatMessage msg, ICallback<ChatMessage> cb) {
        }
    };

    @After
    public void tearDown() {
        manager.dispose();
    }

    /**
     * Builds one message with an explicit timestamp and status so ordering and counts are
     * predictable.
     */
    private void put(String from, String to, String scope, String text, long time, int status) {
        manager.putMessage(new ChatMessage.Builder(text).scope(scope).from(from).to(to).timestamp(time).status(status).build());
    }

    @Test
    public void userChatsAreKeyedByTheOtherPartyAndPagedNewestFirst() {
        put("u2", "u1", "user", "a", 1, ChatMessage.STATUS_RECEIVED);
        put("u1", "u2", "user", "b", 2, ChatMessage.STATUS_SENT);
        put("u2", "u1", "user", "c", 3, ChatMessage.STATUS_RECEIVED);
        put("u3", "g1", "group", "d", 4, ChatMessage.STATUS_RECEIVED);

        // u2's history gathers both directions between u1 and u2 and leaves out the group row: a
        // page of 2 holds c then b, and the next page holds only a.
        IChatManger.IChatHistory history = manager.openHistory("u2");
        assertEquals("c", history.retrieve(2).get(0).getMessage());
        List<ChatMessage> older = history.retrieve(2);
        assertEquals(1, older.size());
        assertEquals("a", older.get(0).getMessage());
        history.close();

        // Group messages are keyed by their to field, here g1.
        IChatManger.IChatHistory group = manager.openGroupHistory("g1");
        assertEquals("d", group.retrieve(5).get(0).getMessage());
        group.close();
        // Two recent chats: the conversation with u2 and group g1.
        assertEquals(2, manager.getRecentMessages(10).size());
    }

    @Test
    public void theRecentListShowsEachChatsNewestMessage() {
        put("u2", "u1", "user", "old", 3, ChatMessage.STATUS_RECEIVED);
        put("u2", "u1", "user", "new", 5, ChatMessage.STATUS_RECEIVED);
        // Of the two messages from u2, the recent list keeps only the one with the later
        // timestamp, 5.
        assertEquals("new", manager.getRecentMessages(10).get(0).getMessage());
    }

    @Test
    public void statusCountsAndBulkUpdates() {
        put("u2", "u1", "user", "a", 1, ChatMessage.STATUS_RECEIVED);
        put("u2", "u1", "user", "b", 2, ChatMessage.STATUS_RECEIVED);
        put("u3", "u1", "user", "c", 3, ChatMessage.STATUS_RECEIVED);

        assertEquals(2, manager.getMessageCount("u2", ChatMessage.STATUS_RECEIVED));
        // A null chat id counts across all chats: two from u2 plus one from u3.
        assertEquals(3, manager.getMessageCount(null, ChatMessage.STATUS_RECEIVED));
        // updateStatus returns how many rows changed, here u2's two received messages, leaving
        // only u3's as received.
        assertEquals(2, manager.updateStatus("u2", ChatMessage.STATUS_RECEIVED, ChatMessage.STATUS_READ));
        assertEquals(1, manager.getMessageCount(null, ChatMessage.STATUS_RECEIVED));
    }
}
