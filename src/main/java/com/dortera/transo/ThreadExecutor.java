/*
 * Lazily created shared instance that holds three runners: a cached thread pool for background
 * work, a single-thread scheduler that only times delays, and a Handler on the main looper for the
 * *OnUI methods.
 */
package com.dortera.transo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a shared background pool, or on Android's main thread for the *OnUI methods.
 * Delays are in milliseconds.
 */
public class ThreadExecutor {
    private static ThreadExecutor instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so two threads calling this first cannot create two instances.
     */
    public static synchronized ThreadExecutor getInstance() {
        if (instance == null)
            instance = new ThreadExecutor();
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void executeDelay(final Runnable r, long delay) {
        // The timer thread only waits out the delay and then hands the task to the pool, so a long
        // task never holds up other delayed tasks.
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(r);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public void executeOnUI(Runnable r) {
        uiHandler.post(r);
    }

    public void executeOnUIDelay(Runnable r, long delay) {
        uiHandler.postDelayed(r, delay);
    }
}
