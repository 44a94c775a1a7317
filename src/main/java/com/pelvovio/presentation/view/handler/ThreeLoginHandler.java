/*
 * Handler that turns third-party authorization messages into feedback on the given activity.
 * User-found and auth-complete messages show a toast and the loading indicator, read the user's
 * id, token, name and icon from the platform's stored data, and pass them to the callback. Cancel
 * and error messages hide loading and show a toast. Success does not hide the loading indicator
 * here. Other message codes are ignored.
 */
package com.pelvovio.presentation.view.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.pelvovio.R;
import com.pelvovio.utils.ThreeAccountHelper;
import com.torletor.presentation.view.activity.BaseActivity;

public class ThreeLoginHandler extends Handler {
    private static final String TAG = "ThreeLoginHandler";
    private AuthorizationCallBack mCallBack;
    private BaseActivity activity;

    public ThreeLoginHandler(AuthorizationCallBack authorizationCallBack, BaseActivity activity) {
        this.mCallBack = authorizationCallBack;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ThreeAccountHelper.MSG_USERID_FOUND:
            case ThreeAccountHelper.MSG_AUTH_COMPLETE:
                activity.showToast(activity.getString(R.string.auth_complete));
                activity.showLoading();
                // For both success codes msg.obj must be the ShareSDK Platform, or the cast fails.
                Platform ps = (Platform) msg.obj;
                PlatformDb pdb = ps.getDb();
                // The text built here is only written to the debug log.
                String data = "//通过DB获取各种数据";
                data += "\ngender---" + pdb.getUserGender();
                data += "\nicon---" + pdb.getUserIcon();
                data += "\nid---" + pdb.getUserId();
                data += "\nname----" + pdb.getUserName();
                Log.d(TAG, "onComplete: " + data);
                mCallBack.success(pdb.getUserId(), pdb.getToken(), pdb.getUserName(), pdb.getUserIcon());
                break;
            case ThreeAccountHelper.MSG_AUTH_CANCEL:
                activity.hideLoading();
                activity.showToast(activity.getString(R.string.auth_cancel));
                break;
            case ThreeAccountHelper.MSG_AUTH_ERROR:
                activity.hideLoading();
                activity.showToast(activity.getString(R.string.auth_error));
                break;
            default:
                break;
        }
    }

    /**
     * Receives the third-party account fields after authorization succeeds, on the handler's
     * thread.
     */
    public interface AuthorizationCallBack {
        void success(String userId, String token, String name, String icon);
    }
}
