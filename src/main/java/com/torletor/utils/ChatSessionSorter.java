/*
 * Orders chat messages by sent timestamp, largest first, so the newest message sorts to the front;
 * equal timestamps compare as 0.
 */
package com.torletor.utils;

import com.dortera.transo.chat.ChatMessage;

import java.util.Comparator;

/**
 * Newest session first.
 */
public class ChatSessionSorter implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        long l = lhs.getSentTimestamp();
        long r = rhs.getSentTimestamp();
        // Comparing instead of subtracting keeps a large difference between two longs from
        // overflowing the int result.
        return l > r ? -1 : (l == r ? 0 : 1);
    }
}
