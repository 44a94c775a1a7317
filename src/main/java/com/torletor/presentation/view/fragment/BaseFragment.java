/*
 * Base class for fragments that builds the view in a fixed order of hooks and passes the fragment
 * lifecycle on to an optional view model. It also gives subclasses thread-safe helpers for toasts,
 * errors, a loading dialog and UI-thread work. When the fragment is detached, these helpers fall
 * back to ThreadExecutor and the app context. The empty ITaskObserver callbacks let subclasses
 * handle only the task results they need.
 */
package com.torletor.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.IdRes;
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

public abstract class BaseFragment extends Fragment implements ITaskObserver {

    /**
     * True from onResume until onPause; setUserVisibleHint also overwrites it, for example when a
     * pager switches pages.
     */
    protected boolean isShowing = false;

    protected View mRootView;

    private LoadingDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hook order: restore state, onBeforeRootView, inflate, onAfterRootView, initParams,
        // initView, then initViewModel; subclasses may rely on mRootView existing from
        // onAfterRootView onward.
        onRestoreInstanceState(savedInstanceState);
        onBeforeRootView(inflater);
        // The inflated layout is not attached to the container; the fragment framework adds the
        // returned view itself.
        mRootView = inflater.inflate(getLayoutResource(), container, false);
        onAfterRootView(inflater);
        initParams();
        initView();
        initViewModel();
        return mRootView;
    }

    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    }

    protected void initParams() {
    }

    protected void onBeforeRootView(LayoutInflater inflater) {
    }

    protected void onAfterRootView(LayoutInflater inflater) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model is destroyed together with the fragment, not with its view, so it
        // survives view recreation.
        if (getViewModel() != null) {
            getViewModel().destroy();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.hideDialog();
        }
    }

    /**
     * Returns null before inflation; subclasses can override it to narrow the search.
     */
    protected View findViewById(@IdRes int id) {
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    protected abstract int getLayoutResource();

    protected abstract void initView();

    protected void initViewModel() {
    }

    protected abstract IViewModel getViewModel();

    /**
     * Uses the activity when attached; otherwise falls back to ThreadExecutor's UI executor, so
     * the work still runs on the main thread.
     */
    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.w("FragmentError", "Activity is detached, Execute action on common handler");
            ThreadExecutor.getInstance().executeOnUI(runnable);
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    public void showView(@IdRes int id, boolean isShow) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Context getViewContext() {
        // Falls back to the application context when detached, so callers never get null here.
        Context context = getContext();
        if (context != null) {
            return context;
        } else {
            return SocialContext.getAppContext();
        }
    }

    public void showError(final Throwable error) {

        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(error);
            }
        });
    }

    public void showToast(final CharSequence text) {

        // Posts to the UI thread only when called from another thread; on the main thread the
        // toast shows at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    realShowToast(text);
                }
            });
        } else {
            realShowToast(text);
        }
    }

    private void realShowToast(CharSequence text) {
        // String concatenation turns any CharSequence into a String; a null text shows as the
        // string null.
        ToastUtils.showToast("" + text);
    }

    public void showLoading() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Created once, bound to the first attached activity, and not shown again while
                // already visible.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(activity);
                }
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

    @Override
    public void onStart() {
        super.onStart();
        if (getViewModel() != null) {
            getViewModel().start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        // Page analytics use the simple class name, so each subclass is reported as its own page.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lets a pager's visibility change override the value set by the resume and pause
        // callbacks.
        isShowing = isVisibleToUser;
    }


    @Override
    public void onExecuteSuccess(int code, Object... object) {

    }

    @Override
    public void onExecuteFail(int code, Throwable error) {

    }

    @Override
    public void onStartExecuting(int code) {

    }
}
