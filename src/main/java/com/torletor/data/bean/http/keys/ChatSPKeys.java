/*
 * Two key strings for the per-chat top and shield settings.
 */
package com.torletor.data.bean.http.keys;

public interface ChatSPKeys {

    public static final String CHAT_TOP = "chat_top";
    public static final String CHAT_SHIELD = "chat_shield";
}
