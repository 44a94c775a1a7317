/*
 * Converts dp to pixels through com.branebex.Utils and reads the screen width in pixels from the
 * display metrics.
 */
package com.torletor.utils;

import android.content.Context;

public class DimenUtil {
    public static int dip2px(Context context, float dpValue) {
        return com.branebex.Utils.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
