/*
 * Base fragment that inflates the layout named by getLayoutRes(), keeps the root in mContentView
 * for view lookups, and forwards onStart, onResume, onPause, onStop and onDestroy to the model
 * from getViewModel() when one is given. It implements ITaskObserver with empty callbacks that
 * subclasses override as needed. Its helpers move loading-dialog, toast and error display onto the
 * UI thread, and fall back to ThreadExecutor when the fragment has no host Activity.
 */
package com.torletor.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.transo.ThreadExecutor;
import com.torletor.SocialContext;
import com.torletor.presentation.view.widget.LoadingDialog;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Fragment
 */

public abstract class FragmentBase extends Fragment implements ITaskObserver {

    /**
     * Created lazily on the UI thread by showLoading() with the host Activity, then hidden and
     * dropped in onDestroy().
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Set true in onResume() and false in onPause(), but setUserVisibleHint() also overwrites it,
     * so whichever of these ran last decides the value.
     */
    protected boolean isShowing;

    /**
     * Set by createView(); it stays null until onCreateView runs, and until then findViewById()
     * returns null.
     */
    protected View mContentView;

    protected abstract int getLayoutRes();

    protected abstract IViewModel getViewModel();

    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState, @LayoutRes int layoutId) {

        mContentView = inflater.inflate(layoutId, container, false);
        return mContentView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned, not here.
     */
    protected <VIEW extends View> VIEW findViewById(@IdRes int id) {
        if (mContentView != null) {
            return (VIEW) mContentView.findViewById(id);
        }
        return null;
    }

    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        // A detached fragment has no Activity, so the runnable goes through ThreadExecutor's UI
        // executor instead of being dropped.
        if (activity == null) {
            Log.e("FragmentError", "Activity is detached, Use app handler");
            ThreadExecutor.getInstance().executeOnUI(runnable);
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    public void showError(final Throwable e) {
        // Posted even when already on the main thread, so the toast shows after the current UI
        // work finishes.
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(e);
            }
        });
    }

    public void showView(@IdRes int resId, boolean isShow) {
        View view = findViewById(resId);
        if (view != null) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Context getViewContext() {
        // getContext() is null once the fragment is detached; the application context keeps
        // callers working.
        Context context = getContext();
        if (context != null) {
            return context;
        }
        return SocialContext.getAppContext();
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the fragment may detach between posting and
                // running, and the dialog needs an Activity.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(activity);
                }
                // Avoids calling showDialog() again when showLoading() is called repeatedly before
                // hideLoading().
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.showDialog();
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.hideDialog();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Subclasses may override createView() to build the view differently; the layout id still
        // comes from getLayoutRes().
        return createView(inflater, container, savedInstanceState,
                getLayoutRes());
    }

    @Override
    public void onStart() {
        super.onStart();
        // getViewModel() is called once for the check and again for the call, so it must return
        // the same instance both times.
        if (getViewModel() != null) {
            getViewModel().start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        // The page name is the runtime subclass name, and onPageEnd() in onPause() uses the same
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        if (getViewModel() != null) {
            getViewModel().resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        if (getViewModel() != null) {
            getViewModel().pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getViewModel() != null) {
            getViewModel().stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            // Hidden before clearing so no dialog stays open for a destroyed fragment; a later
            // showLoading() builds a fresh one.
            mLoadingDialog.hideDialog();
            mLoadingDialog = null;
        }
        if (getViewModel() != null) {
            getViewModel().destroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShowing = isVisibleToUser;
    }

    @Override
    public void onStartExecuting(int id) {

    }

    @Override
    public void onExecuteSuccess(int id, Object... args) {

    }

    @Override
    public void onExecuteFail(int id, Throwable e) {

    }

    public void showToast(final CharSequence message) {
        // On a background thread the toast is posted to the UI thread; on the main thread it shows
        // at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    realShowToast(message);
                }
            });
        } else {
            realShowToast(message);
        }
    }

    private void realShowToast(CharSequence message) {
        // Appending "" turns a null message into the text "null" instead of failing.
        ToastUtils.showToast(message + "");
    }
}
