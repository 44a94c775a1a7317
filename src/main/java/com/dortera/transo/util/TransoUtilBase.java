/*
 * Reads a status integer as a bit set, with one flag each for service, network, server, user
 * login, connect failure and login failure. Each public check tests its own flag through
 * hasStatus.
 */
package com.dortera.transo.util;

public class TransoUtilBase {

    private static final int BIT_SERVICE = 0x0002;
    private static final int BIT_NETWORK = 0x0004;
    private static final int BIT_SERVER = 0x0008;
    private static final int BIT_USER = 0x0010;
    private static final int BIT_CONNECT_FAILED = 0x0020;
    private static final int BIT_LOGIN_FAILED = 0x0040;

    public static boolean isConnectedFailed(int status) {
        return hasStatus(status, BIT_CONNECT_FAILED);
    }

    public static boolean isLoginFailed(int status) {
        return hasStatus(status, BIT_LOGIN_FAILED);
    }

    public static boolean isNetworkAvailable(int status) {
        return hasStatus(status, BIT_NETWORK);
    }

    public static boolean isServerConnected(int status) {
        return hasStatus(status, BIT_SERVER);
    }

    public static boolean isTransoServiceAvailable(int status) {
        return hasStatus(status, BIT_SERVICE);
    }

    public static boolean isUserLoggedIn(int status) {
        return hasStatus(status, BIT_USER);
    }

    /**
     * True only when every bit of stat is set: status 0x000C gives true for 0x0004 and for 0x0008
     * but false for 0x0010, and a stat of 0 is always true.
     */
    public static boolean hasStatus(int status, int stat) {
        return (status & stat) == stat;
    }

}
