package com.torletor.utils;

/**
 * A failed chat or contact request, with a code when the server gave none.
 */
public class ChatException extends Exception {
    private int mCode;

    public ChatException(int code) {
        super("Chat error " + code);
        mCode = code;
    }

    public ChatException(String message, int code) {
        super(message);
        mCode = code;
    }

    public ChatException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return mCode;
    }
}
