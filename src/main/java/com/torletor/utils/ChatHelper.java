package com.torletor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dortera.transo.PushMessage;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;

import java.util.List;

/**
 * Chat ids and scopes of messages: a "user" chat is named by the other party, any other chat by
 * its recipient (the group, or a system scope such as "team" or "game").
 */
public class ChatHelper {
    public static final String SCOPE_USER = "user";
    public static final String SCOPE_GROUP = "group";

    private static final ChatHelper INSTANCE = new ChatHelper();

    public static ChatHelper getInstance() {
        return INSTANCE;
    }

    public String getScope(PushMessage message) {
        return message.getScope();
    }

    public boolean isScope(PushMessage message, String scope) {
        return TextUtils.equals(getScope(message), scope);
    }

    /**
     * The other party of a one-to-one message.
     */
    public String withFriendId(PushMessage message) {
        String me = SocialContext.getInstance().getCurrentUserId();
        return TextUtils.equals(me, message.getFrom()) ? message.getTo() : message.getFrom();
    }

    public String withChatId(PushMessage message) {
        if (message instanceof ChatMessage && !TextUtils.isEmpty(((ChatMessage) message).getChatId())) {
            return ((ChatMessage) message).getChatId();
        }
        return isScope(message, SCOPE_USER) ? withFriendId(message) : message.getTo();
    }

    /**
     * The system scope that groups the message's session (e.g. "team"), or null for user and
     * group chats.
     */
    public String withChatScope(PushMessage message) {
        String scope = getScope(message);
        if (TextUtils.isEmpty(scope) || SCOPE_USER.equals(scope) || SCOPE_GROUP.equals(scope)) {
            return null;
        }
        return scope;
    }

    /**
     * The group of a group chat id ("team_42"): one of the user's teams as a User named after it
     * (SocialContext.getGroups), or null.
     */
    public User getGroup(String chatId) {
        List<User> groups = SocialContext.getInstance().getGroups();
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (TextUtils.equals(chatId, groups.get(i).getId())) {
                return groups.get(i);
            }
        }
        return null;
    }

    /**
     * Makes sure a pushed message is in the chat store: the SDK's push manager stores "chat"
     * pushes itself, any other one is stored here.
     */
    public void handleNewMessage(PushMessage message) {
        if (!ChatMessage.isChatMessage(message)) {
            ChatMessage chat = ChatMessage.fromPushMessage(message);
            chat.setStatus(ChatMessage.STATUS_RECEIVED);
            TransoContext.getInstance().getChatManager().putMessage(chat);
        }
    }

    /**
     * Sends the whole message (its type, text and link) to a user or group, as the chat screen
     * sends its messages.
     */
    public void shareToUser(Context context, User user, ChatMessage content, final ICallback<ChatMessage> cb) {
        com.dortera.transo.ICallback<ChatMessage> sendCb = new com.dortera.transo.ICallback<ChatMessage>() {
            @Override
            public void onSucceed(ChatMessage result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Throwable t, Object attach) {
                if (cb != null) {
                    cb.onFail(t);
                }
            }
        };
        IChatManger manager = TransoContext.getInstance().getChatManager();
        content.setScope(BaseUser.isGroup(user.getId()) ? SCOPE_GROUP : SCOPE_USER);
        content.setTo(user.getId());
        content.setFrom(SocialContext.getInstance().getCurrentUserId());
        manager.sendMessage(content, sendCb);
    }
}
