package com.torletor.utils;

/**
 * Callback for objects that react when the session changes.
 */
public interface ISessionSensitive {

    /**
     * Session Triggered when changing
     */
    void onSessionChange();
}
