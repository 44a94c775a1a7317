package com.torletor.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.torletor.SocialContext;

/**
 * Logs in and out through the Transo SDK and, while listening, turns its login status broadcasts
 * into calls of the listener: 1 logged in (after SocialContext.login), 0 logged out, other values
 * failed, with a TransoException (code and message of the broadcast) as value.
 */
public class LoginService {
    public static final int STATUS_LOGGED_OUT = 0;
    public static final int STATUS_SUCCESS = 1;

    private static final LoginService INSTANCE = new LoginService();

    public interface LoginListener {
        void onLoginStatusChanged(int status, Object value);
    }

    private LoginListener mListener;
    private BroadcastReceiver mReceiver;

    private LoginService() {
    }

    public static LoginService getInstance() {
        return INSTANCE;
    }

    public void setListener(LoginListener listener) {
        mListener = listener;
    }

    /**
     * Starts receiving the login status broadcasts; a second call does nothing.
     */
    public synchronized void listen() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onStatusChanged(intent.getIntExtra("status", -1), intent.getIntExtra("code", 0),
                        intent.getStringExtra("message"));
            }
        };
        TransoContext.registerLoginReceiver(SocialContext.getAppContext(), mReceiver);
    }

    public synchronized void stopListen() {
        if (mReceiver != null) {
            SocialContext.getAppContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    protected void onStatusChanged(int status, int code, String message) {
        Object value = null;
        if (status == STATUS_SUCCESS) {
            SocialContext.getInstance().login();
        } else if (status != STATUS_LOGGED_OUT) {
            value = new TransoException(code, message);
        }
        LoginListener listener = mListener;
        if (listener != null) {
            listener.onLoginStatusChanged(status, value);
        }
    }

    public void login(String account, String pwd) {
        TransoContext.getInstance().login(account, pwd);
    }

    public void loginWithMD5(String account, String md5) {
        TransoContext.getInstance().loginWithMD5Password(account, md5);
    }

    public void loginPlatform(String platform, String uid, String token, String userName, String extra) {
        TransoContext.getInstance().platformLogin(platform, uid, token, userName, extra);
    }

    /**
     * Without credentials the SDK logs in with its anonymous token.
     */
    public void loginAnonymously() {
        TransoContext.getInstance().loginWithMD5Password(null, null);
    }

    public void logout() {
        TransoContext.getInstance().logout();
    }
}
