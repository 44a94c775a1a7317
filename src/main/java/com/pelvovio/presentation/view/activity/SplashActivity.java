/*
 * Decides where the app goes after launch. A new version goes straight to the guide. Otherwise, on
 * Android M and later, write-storage permission is obtained first; initialize then waits for
 * RuntimeContext to finish and picks either the saved login or an anonymous login. Anonymous login
 * retries a few times before falling back to the login screen. Each navigation runs on
 * ThreadExecutor, retries until it succeeds and then finishes this activity, while handleStatus
 * acts on status updates received through mStatusListener.
 */
package com.pelvovio.presentation.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import com.telnevan.async.IContext;
import com.telnevan.async.IDelegate;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.util.NetworkUtil;
import com.dortera.transo.util.TransoUtil;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.SwitchHomeHelper;
import com.pelvovio.utils.VersionHelper;
import com.branebex.RegionManager;
import com.torletor.data.LoginService;
import com.torletor.utils.SDKUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.ToastUtils;

public class SplashActivity extends AppCompatActivity implements RuntimeContext.ContextCallback {

    /**
     * Counts retries after the first anonymous attempt, so there are up to four attempts in all.
     * Failures at counts 0, 1 and 2 each schedule another try, and a failure seen at count 3 goes
     * to the login screen.
     */
    private final int mMaxRetry = 3;

    private int mRetryCount = 0;

    /**
     * Guards the login decision in initialize so that it runs once, even when both the permission
     * result and onInitFinished lead there.
     */
    private final AtomicBoolean mLoginFlowStarted = new AtomicBoolean(false);

    /**
     * Passes each status update to handleStatus, and stays registered until handleStatus takes one
     * of its three branches.
     */
    private IDelegate<Integer> mStatusListener = new IDelegate<Integer>() {

        @Override
        public void call(IContext<Integer> context) {
            int status = context.getValue();
            handleStatus(status);
        }
    };

    private void anonymousLogin() {
        LoginService.LoginListener listener = new LoginService.LoginListener() {
            @Override
            public void onLoginStatusChanged(int status, Object value) {
                switch (status) {
                    case LoginService.STATUS_SUCCESS:
                        goHomeActivity();
                        break;
                    default:
                        if (value instanceof Throwable) {
                            ((Throwable) value).printStackTrace();
                        }
                        // mRetryCount is not reset in this activity, so the limit covers every
                        // anonymous attempt in the splash session, including those started from
                        // handleStatus or leaveStatusLogin.
                        if (mRetryCount < mMaxRetry) {
                            ++mRetryCount;
                            // Waits 1000 ms before the next attempt.
                            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                                @Override
                                public void run() {
                                    anonymousLogin();
                                }
                            }, 1000);
                        } else {
                            goLoginActivity();
                        }
                        break;
                }
            }
        };
        // Any status other than success counts as a failure, and each attempt installs a new
        // listener in place of the previous one.
        LoginService.getInstance().setListener(listener);

        LoginService.getInstance().loginAnonymously();
    }

    /**
     * 是否有访问SD卡权限
     */
    private boolean checkSdcardPermission() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void goHomeActivity() {
        // Runs off the UI thread. On any exception it sleeps 500 ms and submits itself again with
        // no attempt limit, so the screen stays until both the region database check and
        // switchHome succeed.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RegionManager.getInstance().checkRegionDBFile(SplashActivity.this);
                    new SwitchHomeHelper().switchHome(SplashActivity.this, true);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    goHomeActivity();
                }
            }
        });
    }

    private void goLoginActivity() {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Logging out first clears the current session, so the login screen starts
                    // with no user.
                    TransoContext.getInstance().logout();
                    RegionManager.getInstance().checkRegionDBFile(SplashActivity.this);
                    SocialNavigator.getInstance().goLogin(SplashActivity.this, true);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    goLoginActivity();
                }
            }
        });
    }

    private void handleStatus(int status) {
        // isSwitched records that a decision was made. When the status matches no branch and the
        // network is up, the listener stays registered to wait for the next update.
        boolean isSwitched = true;
        if (TransoUtil.isUserLoggedIn(status)) {
            onLogin();
        } else if (TransoUtil.isLoginFailed(status)) {
            anonymousLogin();
            ToastUtils.showToast("登录失效");
        } else if (TransoUtil.isConnectedFailed(status) || !NetworkUtil.isNetworkConnected(this)) {
            leaveStatusLogin();
        } else {
            isSwitched = false;
        }

        if (isSwitched) {
            TransoContext.getInstance().getRequester().unregisterDelegate(mStatusListener);
        }
    }

    /**
     * STATUS_FINISHED is treated as ready. When it is not ready, the callback is registered and the
     * status read again, so an init that finishes between the two reads is not missed. Otherwise
     * onInitFinished calls back in here.
     */
    private void initialize() {
        int status = RuntimeContext.getInstance().getStatus();
        if (status != RuntimeContext.STATUS_FINISHED) {
            RuntimeContext.getInstance().setCallback(this);
            status = RuntimeContext.getInstance().getStatus();
            if (status != RuntimeContext.STATUS_FINISHED) {
                return;
            }
        }
        // compareAndSet lets only the first caller through, so later calls return without starting
        // a second login or navigation.
        if (!mLoginFlowStarted.compareAndSet(false, true)) {
            return;
        }
        TransoContext context = TransoContext.getInstance();
        // Counts as logged in when a non-empty token and user info are both present, or when the
        // session reports logged in; otherwise an anonymous login starts.
        boolean loggedIn = !TextUtils.isEmpty(context.getToken())
                && (context.getUserInfo() != null);
        loggedIn = loggedIn || TransoContext.getInstance().sessionLoggedIn();
        if (loggedIn) {
            onLogin();
        } else {
            anonymousLogin();
        }
    }

    private void leaveStatusLogin() {
        // With no connection, a user already marked as logged in goes home anyway and sees a
        // toast; anyone else gets an anonymous login.
        boolean isLogged = TransoContext.getInstance().isLoggedIn();
        if (isLogged) {
            onLogin();
            ToastUtils.showToast(getString(R.string.splash_leave_login));
        } else {
            anonymousLogin();
        }
    }

    private void onLogin() {
        // The runtime is marked logged in before navigation starts.
        RuntimeContext.getInstance().login();
        goHomeActivity();
    }

    protected void doCreate(Bundle savedInstanceState) {
        VersionHelper helper = new VersionHelper();
        boolean isNewVersion = helper.isNewVersion(this);
        // A new version opens the guide and deletes the region database instead of running the
        // login flow. The delete still runs after finish, because finish does not stop the current
        // method.
        if (isNewVersion) {
            PBNavigator.getInstance().goGuide(this);
            finish();
            RegionManager.getInstance().deleteRegionDB(this);
            return;
        }
        initSplash();
    }

    protected void initSplash() {
        // Before Android M the permission is granted at install, so no runtime request is made.
        if (SDKUtils.hasM()) {
            if (!checkSdcardPermission()) {
                // Request code 1 is the one matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                initialize();
            }
        } else {
            initialize();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onExitLogin() {

    }

    @Override
    public void onInitFinished() {
        // RuntimeContext calls this through the callback registered in initialize. It re-enters
        // initialize, where the status is read again.
        initialize();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                boolean checkOK = false;
                // Scans the result arrays pairwise, and only a grant for write storage counts.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkOK = true;
                        break;
                    }
                }
                if (checkOK) {
                    initialize();
                    return;
                }
                break;
            default:
                break;
        }
        // Reached on a denial or an unknown request code. The permission is asked for again with a
        // toast, so the flow does not move on until it is granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        ToastUtils.showToast("请赋予应用读写SD卡权限");
    }

    protected void onStart() {
        super.onStart();
    }
}
