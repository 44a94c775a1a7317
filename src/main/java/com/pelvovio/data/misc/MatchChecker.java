/*
 * Sets a one-shot wall-clock alarm that sends a broadcast PendingIntent with request code UPDATE.
 */
package com.pelvovio.data.misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvovio.app.RuntimeContext;

import java.util.List;

public class MatchChecker {
    public static final int UPDATE = 100;

    private AlarmManager mAlarmManager;
    private Context mContext;

    public MatchChecker() {
        mContext = RuntimeContext.getAppContext();
    }

    /**
     * Looked up lazily from the application context on first use and reused afterwards.
     */
    private AlarmManager ensureAlarmManager() {
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        return mAlarmManager;
    }

    public void check(List<?> matches) {

    }

    public void scheduleUpdate(long triggerAtMillis) {
        AlarmManager am = ensureAlarmManager();
        // A trigger time 500 ms or less ahead, or already past, schedules nothing. For example, a
        // trigger 300 ms from now returns here.
        if ((triggerAtMillis - System.currentTimeMillis()) <= 500) {
            return;
        }

        Intent intent = new Intent();
        PendingIntent pi = PendingIntent.getBroadcast(mContext,
                UPDATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, triggerAtMillis, pi);
    }
}
