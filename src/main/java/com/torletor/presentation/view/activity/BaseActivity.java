/*
 * Common base for the app's screens. It ties the activity lifecycle to the screen's view model,
 * analytics page tracking, the push receiver's foreground flag and SocialContext registration.
 * Subclasses supply the view model through getViewModel, which may return null; the model is
 * started, resumed, paused, stopped and destroyed along with the activity. Task results arrive
 * through the ITaskObserver callbacks, and login, logout and kick-out results are moved onto the
 * UI thread and turned into onLogin, onLogout and onKickOut. Loading, toast and error helpers post
 * their work to the UI thread, and a blurred, non-cancelable kick-out dialog is built on demand.
 */
package com.torletor.presentation.view.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.broadcast.BasePushMessageReceiver;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.LoadingDialog;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.BlurUtil;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * this class controls how to show a view and navigate to other pages
 *
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ITaskObserver {

    /**
     * Replaced on each showLoading and dismissed by hideLoading; only the latest instance is
     * tracked.
     */
    private LoadingDialog mLoadingDialog;
    private CommonDialog mKickOutDialog;
    /**
     * Blurred screenshot shown behind the kick-out dialog; it is kept so onDestroy can recycle it.
     */
    private Bitmap mKickOutBG;

    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    protected void checkLocation() {
        LocationService.getInstance().checkLocation();
    }

    @Nullable
    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * May return null; each lifecycle call site here checks for that and calls it again rather
     * than caching the result.
     */
    @Nullable
    protected abstract IViewModel getViewModel();

    protected void hideKickOutDialog() {
        if (mKickOutDialog != null) {
            mKickOutDialog.dismiss();
        }
    }

    /**
     * hide indicate that system is busy
     */
    public void hideLoading() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
        // showLoading can call this synchronously before it builds a new dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.hideDialog();
                }
            }
        });
    }

    /**
     * initialize view model, related focusing on demands
     */
    @Deprecated
    protected void initViewModel() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterActivity in onDestroy.
        registerActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown order: unregister, destroy the view model, dismiss the kick-out dialog, recycle
        // its blurred background only after the dialog is dismissed, then drop any loading dialog.
        unregisterActivity();

        if (getViewModel() != null) {
            getViewModel().destroy();
        }

        hideKickOutDialog();

        if (mKickOutBG != null) {
            mKickOutBG.recycle();
            mKickOutBG = null;
        }

        hideLoading();
    }

    @Override
    public void onExecuteFail(int taskId, Throwable throwable) {

    }

    @Override
    public void onExecuteSuccess(int taskId, Object... result) {
        // Callbacks are not assumed to arrive on the UI thread, so each handled task id moves
        // there before calling its hook; other ids are ignored.
        switch (taskId) {
            // login
            case TASK_LOGIN: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLogin();
                    }
                });
                break;
            }
            // logout
            case TASK_LOGOUT: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLogout();
                    }
                });
                break;
            }
            // kicked out
            case TASK_KICK_OUT: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onKickOut();
                    }
                });
                break;
            }
        }
    }

    /**
     * Public so it can be triggered outside the task callback; by default it shows the kick-out
     * dialog.
     */
    public void onKickOut() {
        showKickOutDialog();
    }

    protected void onLogin() {

    }

    protected void onLogout() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the runtime class's simple name, so each subclass is tracked as its own
        // page; onResume starts the same name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        // Cleared here and set again in onResume, so the push receiver's foreground flag follows
        // whether one of these screens is resumed.
        BasePushMessageReceiver.isForeground(false);

        if (getViewModel() != null) {
            getViewModel().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        BasePushMessageReceiver.isForeground(true);

        if (getViewModel() != null) {
            getViewModel().resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location is checked again each time the screen becomes visible, before the view model
        // starts.
        checkLocation();

        if (getViewModel() != null) {
            getViewModel().start();
        }
    }

    @Override
    public void onStartExecuting(int taskId) {
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (getViewModel() != null) {
            getViewModel().stop();
        }
    }

    protected void registerActivity() {
        SocialContext.getInstance().registerActivity(this);
    }

    public void showError(final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(error);
            }
        });
    }

    protected void showKickOutDialog() {
        // Dismisses any showing instance first. The dialog is built only once and reused on later
        // calls, so its blurred background shows the screen as it was at the first kick-out.
        hideKickOutDialog();

        if (mKickOutDialog == null) {
            CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
            mKickOutDialog = dialog;

            // Not cancelable, so the user has to pick one of the two buttons.
            dialog.getDialog().setCancelable(false);
            dialog.setContentView(R.layout.dialog_kick_out);

            // The blur covers the content view's region of the window: its window position plus
            // its width and height gives the right and bottom edges. For example, origin (0, 75)
            // with size 1080x1845 gives the rectangle 0,75 to 1080,1920.
            View contentView = this.findViewById(android.R.id.content);
            int[] location = new int[2];
            contentView.getLocationInWindow(location);

            // If blurring fails, the error is logged and the dialog shows without that background.
            try {
                Bitmap bitmap = BlurUtil.doBlur(this, location[0], location[1],
                        location[0] + contentView.getWidth(), location[1] + contentView.getHeight(),
                        4, 4);

                if (bitmap != null) {
                    this.mKickOutBG = bitmap;
                    dialog.getContentView().findViewById(R.id.ContentView)
                            .setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Window w = dialog.getDialog().getWindow();
            w.setGravity(Gravity.CENTER);
            // Full screen, so the blurred image fills the window behind the dialog content.
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.setOnClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onDialogClick(View v, Dialog dialog) {
                    // Either button dismisses the dialog first. Login logs out and opens the login
                    // screen; Exit clears the kick-out notification and calls exitLogin.
                    dialog.dismiss();
                    switch (v.getId()) {
                        case R.id.LoginBTN: {
                            SocialContext.getInstance().logout(BaseActivity.this, true);
                            SocialNavigator.getInstance().goLogin(BaseActivity.this, true);
                            break;
                        }
                        case R.id.ExitBTN: {
                            BasePushMessageReceiver.cancelKickoutNotification();
                            SocialContext.getInstance().exitLogin();
                            break;
                        }
                    }
                }
            });
        }

        // Any exception from show is logged and ignored.
        try {
            mKickOutDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show indicate that system is busy
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismisses the previous dialog first, so at most one loading dialog is
                    // tracked; this runs synchronously because the runnable is already on the UI
                    // thread.
                    hideLoading();
                    mLoadingDialog = new LoadingDialog(BaseActivity.this);
                    mLoadingDialog.showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * show a toast
     */
    public void showToast(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(info);
            }
        });
    }

    /**
     * Switches between VISIBLE and GONE; an id not found in the current layout is ignored.
     */
    public void showView(@IdRes int viewIdRes, boolean isShow) {
        View v = findViewById(viewIdRes);
        if (v != null) {
            v.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void unregisterActivity() {
        SocialContext.getInstance().unregisterActivity(this);
    }
}
