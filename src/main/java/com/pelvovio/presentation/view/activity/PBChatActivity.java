package com.pelvovio.presentation.view.activity;

import com.torletor.presentation.view.activity.chat.ChatActivity;

/**
 * The app's chat screen, opened by PushMessageReceiver when a chat notification is tapped. It
 * reads the same "chat_id" and "scope_type" extras (or a navigation Uri with "target_id") as
 * ChatActivity, which does all the work: one-to-one chats and team group chats alike.
 */
public class PBChatActivity extends ChatActivity {
}
