/*
 * Reports whether the running Android release is at least Lollipop (API 21) or Marshmallow (API
 * 23).
 */
package com.torletor.utils;

import android.os.Build;

public class SDKUtils {
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
