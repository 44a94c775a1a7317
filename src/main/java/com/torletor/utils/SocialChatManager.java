package com.torletor.utils;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;

/**
 * The chat store of the current user (rebuilt on login, dropped on logout).
 */
public class SocialChatManager {
    private static final SocialChatManager INSTANCE = new SocialChatManager();

    private IChatManger mChatManager;

    public static SocialChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void rebuild() {
        mChatManager = TransoContext.getInstance().getChatManager();
    }

    public synchronized void destroy() {
        mChatManager = null;
    }

    /**
     * Marks the received messages of the chat read.
     */
    public void readMsgByChatId(String chatId) {
        IChatManger manager;
        synchronized (this) {
            manager = mChatManager;
        }
        if (manager != null) {
            manager.updateStatus(chatId, ChatMessage.STATUS_RECEIVED, ChatMessage.STATUS_READ);
        }
    }
}
