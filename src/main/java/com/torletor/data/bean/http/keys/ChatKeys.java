/*
 * Key names and values for chat requests: a scope type with group or user values, group scope
 * kinds, and keys for chat ids, messages and friend lists.
 */
package com.torletor.data.bean.http.keys;

public interface ChatKeys {

    /**
     * Constants without modifiers in an interface are still public static final.
     */
    static final String SCOPE_TYPE = "scope_type";

    static final String SCOPE_GROUP = "group";
    static final String SCOPE_USER = "user";

    static final String FRIEND_ID = "friendId";
    static final String FRIEND = "friend";
    /**
     * Same string as SCOPE_GROUP, so the two compare equal.
     */
    static final String GROUP = "group";
    static final String CHAT_ID = "chat_id";

    static final String GROUP_SCOPE_GAME = "game";
    static final String GROUP_SCOPE_TEAM = "team";
    static final String GROUP_SCOPE_TRANSFER = "transfer";

    public static final String READ_MESSAGE_KEY = "read_message_key";

    public static final String NEW_MESSAGE = "new_message";
    public static final String FRIEND_LIST = "friendList";
}
