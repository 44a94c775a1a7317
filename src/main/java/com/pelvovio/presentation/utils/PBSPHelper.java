/*
 * Keeps one SharedPreferences store per current user and forwards its change events to listeners
 * registered with this class. The store's name is built from the current user id, so a different
 * user id gives a different store. getDB opens the store lazily on first use, and rebuild reopens
 * it under the current name. Callers register listeners here rather than on the store itself, so
 * their registrations stay in place across a rebuild.
 */
package com.pelvovio.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.pelvovio.app.RuntimeContext;
import com.torletor.SocialContext;

import java.util.ArrayList;

public class PBSPHelper extends AbstractSPProvider {
	private static final String DB_NAME = "store";

	private static PBSPHelper INSTANCE;

	private SharedPreferences mDB;
	private ArrayList<OnSharedPreferenceChangeListener> mListeners;

	/**
	 * A single inner listener object is registered on whichever store is current, so build can
	 * later unregister exactly this object from the store it replaces.
	 */
	private OnSharedPreferenceChangeListener mInnerListener = new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			PBSPHelper.this.onSharedPreferenceChanged(sharedPreferences, key);
		}
	};

	private PBSPHelper() {

	}

	private void build() {
		// The new store is registered before the old one is released, so there is no moment when
		// neither store reports changes.
		SharedPreferences old = mDB;
		mDB = initDB(RuntimeContext.getAppContext(), generateName(), Context.MODE_PRIVATE);
		mDB.registerOnSharedPreferenceChangeListener(mInnerListener);

		// If the reopened name yields the same store object, unregistering here would remove the
		// registration just made, so it is skipped.
		if (old != null && old != mDB)
			old.unregisterOnSharedPreferenceChangeListener(mInnerListener);
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static PBSPHelper getInstance() {
		if (INSTANCE == null)
			synchronized (PBSPHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new PBSPHelper();
				}
			}
		return INSTANCE;
	}

	public String generateName() {
		// For example, a current user id of 42 gives the store name "42@store".
		return SocialContext.getInstance().getCurrentUserId() + "@" + DB_NAME;
	}

	@Override
	public SharedPreferences getDB() {
		if (mDB == null) {
			rebuild();
		}
		return mDB;
	}

	protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A copy of the list is taken before the loop, so every listener registered when the loop
		// starts is called once.
		if (mListeners != null && mListeners.size() > 0)
			synchronized (mListeners) {
				ArrayList<OnSharedPreferenceChangeListener> snapshot = new ArrayList<OnSharedPreferenceChangeListener>(mListeners);
				for (int i = 0, count = snapshot.size(); i < count; i++) {
					snapshot.get(i).onSharedPreferenceChanged(sharedPreferences, key);
				}
			}
	}

	public void rebuild() {
		build();
	}


	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		if (mListeners == null)
			synchronized (this) {
				if (mListeners == null)
					mListeners = new ArrayList<OnSharedPreferenceChangeListener>();
			}
		mListeners.add(listener);
	}


	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		if (mListeners != null && mListeners.size() > 0) {
			synchronized (mListeners) {
				mListeners.remove(listener);
			}
		}
	}
}
