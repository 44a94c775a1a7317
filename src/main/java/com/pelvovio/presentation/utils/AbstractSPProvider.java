package com.pelvovio.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's SharedPreferences stores: a subclass opens its file with initDB and returns it
 * from getDB; values are read and written through that file.
 */
public abstract class AbstractSPProvider {

    public abstract SharedPreferences getDB();

    protected SharedPreferences initDB(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public String getString(String key, String defValue) {
        return getDB().getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getDB().getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getDB().getBoolean(key, defValue);
    }

    public boolean putCommit(String key, String value) {
        return getDB().edit().putString(key, value).commit();
    }

    public boolean putCommit(String key, boolean value) {
        return getDB().edit().putBoolean(key, value).commit();
    }

    public void putApply(String key, String value) {
        getDB().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        getDB().edit().remove(key).commit();
    }
}
