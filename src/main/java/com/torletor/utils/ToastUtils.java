/*
 * Turns server status codes and exceptions into messages from the app's string resources and shows
 * them as short toasts. Every toast goes through showToast(String), which hops to the UI thread
 * through ThreadExecutor when called from another thread. It then calls doShowToast, which cancels
 * the previous toast held in the static mToast before showing the new one. The integer overloads
 * map codes from HttpErrorCodeKeys; for the no-network code they check connectivity to tell a
 * missing connection apart from an unreachable server.
 */
package com.torletor.utils;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoException;
import com.dortera.transo.util.NetworkUtil;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;

/**
 * 描述  显示网络异常的Toast
 */
public class ToastUtils implements HttpErrorCodeKeys {

    private static final int DURATION = 1200;
    /**
     * Holds the toast currently shown; it is cancelled and replaced on each show, so messages do
     * not pile up behind one another.
     */
    public static Toast mToast;

    private static void doShowToast(String msg) {
        // Runs on the main looper only, since showToast(String) is its sole caller and posts to
        // the UI thread first when needed.
        releaseCurrent();
        mToast = Toast.makeText(SocialContext.getAppContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 获取网络异常错误的提示
     * @param status
     */
    public static String getErrorReason(int status){
        // Returns text without showing anything. Unlike showToast(int), the match and team-member
        // codes are not listed here and fall to the default code_other string.
        switch (status){
            case CODE_ACCOUNT_NOT:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_account_not);
            case CODE_TOKEN_TIMEOUT:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_token_time_out);
            case CODE_LOGIN_FAILED:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_login_failed);
            case CODE_TIMEOUT:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_time_out);
            case CODE_NOT_SEND:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_not_send);
            case CODE_ERROR:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_error);
            case CODE_VIREFY_LIMIT:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_verify_limit);
            case CODE_OLD_PWD_ERROR:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_old_pwd_error);
            case CODE_NOT_UNBIND:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_not_unbind);
            case CODE_THREE_BINDED:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_three_bind);
            // Hard-coded text rather than a resource, and only returned here; showToast(int) shows
            // nothing for this code.
            case CODE_SUCCESS:
                return "操作成功";
            case CODE_NOT_NETWORK:
                // One code covers two cases: no connection at all, or a connection on which the
                // server could not be reached.
                if (!NetworkUtil.isNetworkConnected(SocialContext.getInstance().getAppContext())) {
                    return SocialContext.getInstance().getAppContext().getString(R.string.code_not_net_work);
                }
                Log.e("ToastUtils","连接不到服务器");
                return SocialContext.getInstance().getAppContext().getString(R.string.code_not_connected);
            default:
                return SocialContext.getInstance().getAppContext().getString(R.string.code_other);
        }
    }
    /**
     * Prints the trace and shows a toast through showError when the exception is a
     * TransoException. Whatever the exception, it returns the generic network_query_failed text.
     */
    public static String getErrorReason(Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
        }

        if (ex instanceof TransoException) {
            ToastUtils.showError(ex);
        }

        return  SocialContext.getInstance().getAppContext().getString(R.string.network_query_failed);
    }

    /**
     * Synchronized on the class, so two callers cannot cancel and clear the same toast at once.
     */
    private synchronized static void releaseCurrent() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * 显示网络异常的错误
     * @param ex
     */
    public static void showError(Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
        }

        // A TransoException's message is shown as it is; any other throwable, including null,
        // shows the generic query-failed text.
        if (ex instanceof TransoException) {
            TransoException exception = (TransoException) ex;
            String errorMsg = exception.getMessage();
            showToast(errorMsg);
        } else {
            showToast( SocialContext.getInstance().getAppContext().getString(R.string.network_query_failed));
        }
    }

    /**
     * 显示网络异常的错误
     * @param status
     */
    protected static void showToast(final int status) {
        // CODE_SUCCESS shows nothing and CODE_NULL_ERROR only logs; any code not listed shows
        // code_other.
        switch (status){
            case CODE_SUCCESS:
                // 成功时不提示
                break;
            case CODE_ACCOUNT_NOT:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_account_not));
                break;
            case CODE_TOKEN_TIMEOUT:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_token_time_out));
                break;
            case CODE_LOGIN_FAILED:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_login_failed));
                break;
            case CODE_TIMEOUT:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_time_out));
                break;
            case CODE_NOT_SEND:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_not_send));
                break;
            case CODE_ERROR:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_error));
                break;
            case CODE_VIREFY_LIMIT:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_verify_limit));
                break;
            case CODE_NULL_ERROR:
                Log.e("code=800","showToast: the error is null");
                break;
            case CODE_OLD_PWD_ERROR:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_old_pwd_error));
                break;
            case CODE_MATCH_NOT_EXIST_CANCEL:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_match_no_exist_cancel));
                break;
            case CODE_TEAM_MEMBER_AUTHORITY:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_member_no_authority));
                break;
            case CODE_TEAM_MEMBER_EXIST:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_member_exist));
                break;
            case CODE_NOT_NETWORK:
                if (!NetworkUtil.isNetworkConnected(SocialContext.getInstance().getAppContext())) {
                    showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_not_net_work));
                }else {
                    showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_not_connected));
                    Log.e("ToastUtils","连接不到服务器");
                }
                break;
            case CODE_NOT_UNBIND:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_not_unbind));
                break;
            case CODE_THREE_BINDED:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_three_bind));
                break;
            default:
                showToast( SocialContext.getInstance().getAppContext().getString(R.string.code_other));
                break;
        }
    }
    /**
     * 显示一条文字提示
     * @param message
     */
    public static void showToast(final String message) {
        // Off the main looper, the toast is posted through ThreadExecutor to run on the UI thread;
        // on the main looper it is shown at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    doShowToast(message);
                }
            });
        } else {
            doShowToast(message);
        }
    }
}
