/*
 * Estimates whether the soft keyboard is showing by comparing the window's visible frame with the
 * screen height on every global layout of the given root view. The constructor registers the
 * listener, and each layout pass stores its result. isSoftOpen only reads that result, so it
 * reports false until the first layout has run.
 */
package com.widget.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class SoftInputStatusHelper
{
    private View mRootView;
    private Context mContext;
    private boolean mIsSoftOpen = false;

    private static final int MIN_KEYBOARD_HEIGHT = 100;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        public void onGlobalLayout()
        {
            Rect r = new Rect();

            mRootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = getUsableScreenHeight();
            // Hidden height, less the status bar; e.g. screen 1920, visible 1100 and status bar 75
            // leave 745, which is above 100, so the keyboard counts as open.
            int heightDifference = screenHeight - (r.bottom - r.top);

            Resources resources = mContext.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                heightDifference -= resources.getDimensionPixelSize(resourceId);
            }

            mIsSoftOpen = heightDifference > MIN_KEYBOARD_HEIGHT;
        }
    };

    public SoftInputStatusHelper(View rootView)
    {
        mRootView = rootView;
        mContext = rootView.getContext();
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (observer != null)
        {
            observer.addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    int getUsableScreenHeight()
    {
        // From API 17 the display metrics give the screen height; older versions use the height of
        // the root view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }
        else
        {
            return mRootView.getRootView().getHeight();
        }
    }

    public boolean isSoftOpen()
    {
        return mIsSoftOpen;
    }
}
