/*
 * Keeps a per-user SharedPreferences store as a lazy singleton, named from the current user id,
 * and fans preference changes out to registered listeners. rebuild opens the store for whoever is
 * the current user, moves the inner listener from the old store to the new one, and keeps the
 * registered listeners. mDB is set only in build, which runs only through rebuild.
 */
package com.torletor.utils;

import android.content.SharedPreferences;

import com.torletor.SocialContext;

import java.util.ArrayList;

public class SPHelper extends AbstractSPProvider {

    private static final String DB_NAME = "store";
    private static      SPHelper INSTANCE;
    private ArrayList<SharedPreferences.OnSharedPreferenceChangeListener> mListeners;
    /**
     * Kept in a field so a strong reference exists, since SharedPreferences does not hold its
     * change listeners strongly. Every store change passes through this one object to the listener
     * list.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mInnerListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            SPHelper.this.onSharedPreferenceChanged(sharedPreferences, key);
        }
    };

    private SharedPreferences mDB;

    private SPHelper() {}

    private void build() {
        SharedPreferences oldDB = mDB;
        // Mode 0 is Context.MODE_PRIVATE.
        mDB = initDB(SocialContext.getInstance().getAppContext(), generateName(), 0);
        mDB.registerOnSharedPreferenceChangeListener(mInnerListener);
        // The old store is unregistered only after the new one is registered and only if it
        // differs. Rebuilding for the same user returns the same store, and that store then keeps
        // its listener.
        if (oldDB != null && oldDB != mDB) {
            oldDB.unregisterOnSharedPreferenceChangeListener(mInnerListener);
        }
    }

    public static SPHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (SPHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SPHelper();
                }
            }
        }

        return INSTANCE;
    }

    public String generateName() {
        // For example, user id 42 gives the name "42@store", so each user gets a separate file.
        return (SocialContext.getInstance().getCurrentUserId() + "@" + DB_NAME);
    }

    @Override
    public SharedPreferences getDB() {
        return mDB;
    }

    /**
     * Method is called when a shared preference is changed, added, or removed.
     *
     * @param sharedPreferences present Instance
     * @param key               What was updated
     */
    protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>
                listeners = mListeners;
        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // Iterates a copy, so a listener can unregister itself during its own callback
                // without breaking the loop.
                for (SharedPreferences.OnSharedPreferenceChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        }
    }

    public void rebuild() {
        build();
    }

    /**
     * Registers a listener for changes in preferences.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences
                                                                 .OnSharedPreferenceChangeListener
                                                                 listener) {

        if (mListeners == null) {
            synchronized (this) {
                if (mListeners == null) {
                    mListeners = new ArrayList<>();
                }
            }
        }
        // Duplicates are allowed, so a listener added twice is called twice per change.
        mListeners.add(listener);
    }

    /**
     * Unregisters a previously registered listener.
     */
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences
                                                                   .OnSharedPreferenceChangeListener
                                                                   listener) {
        ArrayList<SharedPreferences
                .OnSharedPreferenceChangeListener>
                listeners = mListeners;
        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // Removes one occurrence; an unknown listener is ignored.
                listeners.remove(listener);
            }
        }
    }
}
