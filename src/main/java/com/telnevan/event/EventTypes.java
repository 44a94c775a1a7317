/*
 * Names the integer event types that the hubs use as handler-map keys. The top byte groups the
 * codes (0 for the inner events, then 1 through 5), and the low bits number them within a group.
 * No constant is 0, so none lands on the catch-all key 0 that the hubs use.
 */
package com.telnevan.event;

public class EventTypes {
    // innner events:
    public static final int INNER_PUBLISH_EVENT = 1;
    public static final int INNER_WRITE_EVENT = 2;
    public static final int INNER_WRITE_EVENT_FAILED = 3;

    // open channel request start -> channel opened
    public static final int OPEN_REQUEST = (0x1 << 24) | 1;
    public static final int OPEN_RESPONSE = (0x1 << 24) | 2;
    public static final int OPEN_EVENT = (0x1 << 24) | 6;

    // channel closing :
    public static final int CLOSE_REQUEST = OPEN_REQUEST | 2;
    public static final int CLOSE_RESPONSE = (0x1 << 24) | 4;
    /**
     * OPEN_EVENT | 1 turns 0x01000006 into 0x01000007.
     */
    public static final int CLOSE_EVENT = OPEN_EVENT | 1;

    public static final int UPLOAD_CHANNEL_TOKEN = (0x1 << 24) | 8;
    public static final int UPLOAD_CHANNEL_TOKEN_RESP = (0x1 << 24) | 9;

    // system heartbeat
    public static final int HEARTBEAT = (0x1 << 24) | 5;

    public static final int ERROR_REPORT = (0x1 << 24) | 0x10;

    /**
     * All 24 low bits are set, giving 0x03FFFFFF, and the response below is 0x04FFFFFF.
     */
    public static final int LOOKUP_REQUEST = (0x3 << 24) | (0xff << 16) | (0xff << 8) | 0xff;
    public static final int LOOKUP_RESPONSE = (0x4 << 24) | (0xff << 16) | (0xff << 8) | 0xff;
    public static final int LOGIN_REQUEST = (0x3 << 24) | (0x1 << 16) | 0x1;
    /**
     * Each response matches its request except in the top byte, where 3 becomes 4: 0x03010001
     * against 0x04010001.
     */
    public static final int LOGIN_RESPONSE = (0x4 << 24) | (0x1 << 16) | 0x1;
    public static final int LOGOUT_REQUEST = (0x3 << 24) | (0x1 << 16) | 0x2;
    public static final int LOGOUT_RESPONSE = (0x4 << 24) | (0x1 << 16) | 0x2;
    public static final int EVENTBUS_QUERY = (0x2 << 24) | 0x1;
    public static final int EVENTBUS_PUBLISH = (0x2 << 24) | 0x2;
    public static final int EVENT_SUBSCRIBE = (0x2 << 24) | 0x3;
    public static final int EVENT_PUBLISH = (0x2 << 24) | 0x4;
    public static final int EVENT_TRANSFER = (0x2 << 24) | 0x5;
    public static final int TRANSFER_FAILED = (0x2 << 24) | 0x6;
    public static final int EVENT_SUBSCRIBED = (0x2 << 24) | 0x7;
    public static final int EVENT_PUSH = (0x2 << 24) | 0x8;

    public static final int LOGIN_EVENT = (0x5 << 24) | (0x1 << 16) | 0x1;
    public static final int LOGOUT_EVENT = (0x5 << 24) | (0x1 << 16) | 0x2;
    public static final int PEER_CONNECTED = (0x5 << 24) | (0x1 << 16) | 0x3;
    public static final int PEER_DISCONNECTED = (0x5 << 24) | (0x1 << 16) | 0x4;

}
