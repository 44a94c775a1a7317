/*
 * Helpers for drawing content behind the status bar and measuring that bar.
 */
package com.torletor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class BarUtil {
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name. Where that resource is missing, id
        // is 0 and the height is taken as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the content draw under a transparent status bar (the screens pad their bar by
     * getStatusBarHeight).
     */
    public static void initStatusBar(Activity activity) {
        // setStatusBarColor exists only from API 21. The background flag is needed for the window
        // to draw the transparent color, and the layout flags put content under the bar while
        // keeping its insets stable.
        if (SDKUtils.hasLollipop()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
