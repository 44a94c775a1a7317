package com.pelvovio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvovio.BuildConfig;

/**
 * Tells whether this version of the app runs for the first time (then the guide is shown) and
 * remembers the version once the guide is done.
 */
public class VersionHelper {
    private static final String DB_NAME = "pelvovio@version";
    private static final String KEY_VERSION = "version_code";

    private SharedPreferences getDB(Context context) {
        return context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNewVersion(Context context) {
        return getDB(context).getInt(KEY_VERSION, 0) != BuildConfig.VERSION_CODE;
    }

    public void saveVersion(Context context) {
        getDB(context).edit().putInt(KEY_VERSION, BuildConfig.VERSION_CODE).commit();
    }
}
