// Plain stand-in for the Baidu Map SDK's SDKInitializer (not served): the stand-ins need no
// initialization, so both calls do nothing. No key is read or checked.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void initialize(String path, Context context) {
    }
}
