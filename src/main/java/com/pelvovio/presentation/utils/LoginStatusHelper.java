/*
 * Reduces the Transo login state for one service type to exactly one StatusChangeCallBack call. It
 * checks in a fixed order: service availability, an existing login, a missing context login, a
 * failed login and a failed connection, and otherwise reports waiting.
 */
package com.pelvovio.presentation.utils;

import com.dortera.transo.TransoContext;
import com.dortera.transo.util.TransoUtil;

public class LoginStatusHelper {

    private static final String TAG = "SplashStatus";

    public static final int JUMP_TO_LOGIN = 300;
    public static final int JUMP_TO_MAIN = 200;
    public static final int JUMP_OFFLINE_MAIN = 400;
    public static final int WAIT = -100;

    public interface StatusChangeCallBack {

        public void serviceUnAvailable();

        public void loginIn();

        public void loginFailed();

        public void connectedFailed();

        public void noToken();

        public void waitStatusChange();
    }

    public static void checkStatus(int serviceType, StatusChangeCallBack callBack) {
        if (!TransoUtil.isTransoServiceAvailable(serviceType)) {
            callBack.waitStatusChange();
            return;
        }
        // The order matters: a logged-in user is reported before any of the token or failure
        // checks below are consulted.
        if (TransoUtil.isUserLoggedIn(serviceType)) {
            callBack.loginIn();
            return;
        }
        if (!TransoContext.getInstance().isLoggedIn()) {
            callBack.noToken();
            return;
        } else if (TransoUtil.isLoginFailed(serviceType)) {
            callBack.loginFailed();
            return;
        } else if (TransoUtil.isConnectedFailed(serviceType)) {
            callBack.connectedFailed();
            return;
        }
        callBack.waitStatusChange();
    }

}
