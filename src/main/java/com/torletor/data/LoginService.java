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
    /**
     * While an anonymous login waits for its answer, a user's login is held (mHeldLogin) and sent
     * only once that answer is handled, so the anonymous answer can't come after the user's and
     * replace it.
     */
    private boolean mAnonymousPending;
    private Runnable mHeldLogin;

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
        mAnonymousPending = false;
        mHeldLogin = null;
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
        if (status != STATUS_LOGGED_OUT && mAnonymousPending) {
            mAnonymousPending = false;
            Runnable held = mHeldLogin;
            mHeldLogin = null;
            if (held != null) {
                held.run();
            }
        }
    }

    private void send(Runnable login) {
        if (mAnonymousPending) {
            mHeldLogin = login;
        } else {
            login.run();
        }
    }

    public void login(final String account, final String pwd) {
        send(new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().login(account, pwd);
            }
        });
    }

    public void loginWithMD5(final String account, final String md5) {
        send(new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().loginWithMD5Password(account, md5);
            }
        });
    }

    public void loginPlatform(final String platform, final String uid, final String token, final String userName,
            final String extra) {
        send(new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().platformLogin(platform, uid, token, userName, extra);
            }
        });
    }

    /**
     * Without credentials the SDK logs in with its anonymous token. Its answer comes as a status
     * broadcast only while listening.
     */
    public void loginAnonymously() {
        mAnonymousPending = mReceiver != null;
        TransoContext.getInstance().loginWithMD5Password(null, null);
    }

    public void logout() {
        TransoContext.getInstance().logout();
    }
}
