/*
 * Wraps a screen-bright wake lock that is not reference counted, so one release drops it however
 * many times acquire ran. If the object is finalized without release having been called, it logs a
 * warning and releases the lock, ignoring any exception.
 */
package com.pelvovio.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockHelper {

	private PowerManager.WakeLock mWakeLock;
	private boolean mReleased;

	public WakeLockHelper(Context context) {
		this(context, "BrightLock");
	}

	public WakeLockHelper(Context context, String tag) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);
		mWakeLock.setReferenceCounted(false);
		mReleased = false;
	}

	public void acquire() {
		mWakeLock.acquire();
	}

	public void release() {
		mWakeLock.release();
		mReleased = true;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!mReleased) {
			Log.w("WakeLockHelper", "You must call release to drop wake lock");
			try {
				release();
			} catch (Exception e) {
			}
		}
	}
}
