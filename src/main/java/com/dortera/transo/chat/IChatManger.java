/*
 * Declares chat storage and sending operations, which SqliteChatManager implements: sending and
 * resending with callbacks, lookup and deletion by row id, clearing per chat, counts, bulk status
 * changes, and paged history through IChatHistory.
 */
package com.dortera.transo.chat;

import com.dortera.transo.ICallback;

import java.util.List;

public interface IChatManger {
    public void clearAll();
    public void clearChat(String chatId);
    public void clearGroupChat(String groupId);
    public void delete(long chatMessageId);
    public void dispose();
    public ChatMessage get(long rowId);
    public int getMessageCount(String chatId, int status);
    public List<ChatMessage> getRecentMessages(int limit);
    public IChatHistory openGroupHistory(String groupId);
    public IChatHistory openHistory(String uid);
    public void putMessage(ChatMessage msg);
    public void resend(ChatMessage msg, ICallback<ChatMessage> cb);
    public ChatMessage sendGroupMessage(String type, String msg, String to, ICallback<ChatMessage> cb);
    public ChatMessage sendMessage(String type, String msg, String to, ICallback<ChatMessage> cb);
    public void sendMessage(ChatMessage msg, ICallback<ChatMessage> cb);
    public boolean updateMessage(ChatMessage msg);
    public int updateStatus(String chatId, int oldStatus, int newStatus);
    /**
     * In the shown implementation, retrieve returns the next batch of one conversation, rewind
     * restarts from the newest message, and close releases the cursor.
     */
    public static interface IChatHistory {
        public void close();
        public String getId();
        public int getIndex();
        public int getType();
        public List<ChatMessage> retrieve(int count);
        public void rewind();
    }
}
