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
     * Sends the content of a message to a user or group.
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
        if (BaseUser.isGroup(user.getId())) {
            manager.sendGroupMessage(content.getMessageType(), content.getMessage(), user.getId(), sendCb);
        } else {
            manager.sendMessage(content.getMessageType(), content.getMessage(), user.getId(), sendCb);
        }
    }
}
