/*
 * Wraps one SharedPreferences file. Every read and write goes through getDB(), so a subclass that
 * overrides it decides when mDB is opened. rebuild clears mDB so that such a getDB opens it again.
 */
package com.torletor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the SharedPreferences stores: subclasses name the file and hold the opened store.
 */
public abstract class AbstractSPProvider {
    protected SharedPreferences mDB;

    protected SharedPreferences initDB(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public abstract String generateName();

    public SharedPreferences getDB() {
        return mDB;
    }

    public boolean getBoolean(String key, boolean def) {
        return getDB().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return getDB().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return getDB().getLong(key, def);
    }

    public String getString(String key, String def) {
        return getDB().getString(key, def);
    }

    public void putApply(String key, Object value) {
        put(getDB().edit(), key, value).apply();
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, while putApply writes
     * in the background and reports nothing.
     */
    public boolean putCommit(String key, Object value) {
        return put(getDB().edit(), key, value).commit();
    }

    public void remove(String key) {
        getDB().edit().remove(key).apply();
    }

    public void rebuild() {
        mDB = null;
    }

    /**
     * Chooses the editor method by the runtime type of value, and a null value removes the key.
     * Any other type is stored by toString: a Double 1.5 is saved as the string "1.5" and must be
     * read back with getString.
     */
    private static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        return editor;
    }
}
