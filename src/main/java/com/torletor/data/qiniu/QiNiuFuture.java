/*
 * One-shot result holder in which the first setSuccess or setFailure wins. Callbacks are collected
 * under the object's lock and run outside it.
 */
package com.torletor.data.qiniu;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an upload: the success callbacks run once it succeeds (at once when registered
 * later), the failure callbacks once it fails.
 */
public class QiNiuFuture<T> {
    private final List<QiNiuCallback<T>> mSuccess = new ArrayList<>();
    private final List<QiNiuCallback<T>> mFailure = new ArrayList<>();
    private boolean mDone;
    private boolean mSucceeded;
    private T mResult;
    private Throwable mCause;

    public QiNiuFuture<T> onSuccess(QiNiuCallback<T> callback) {
        boolean now;
        // Deciding and registering under one lock means a callback for the matching outcome is
        // either queued before complete copies the list, or sees mDone and runs here, never both
        // or neither.
        synchronized (this) {
            now = mDone && mSucceeded;
            // Once done, a callback for the other outcome is dropped, so onSuccess after a failure
            // never runs.
            if (!mDone) {
                mSuccess.add(callback);
            }
        }
        if (now) {
            callback.call(this);
        }
        return this;
    }

    public QiNiuFuture<T> onFailure(QiNiuCallback<T> callback) {
        boolean now;
        synchronized (this) {
            now = mDone && !mSucceeded;
            if (!mDone) {
                mFailure.add(callback);
            }
        }
        if (now) {
            callback.call(this);
        }
        return this;
    }

    public T getResult() {
        return mResult;
    }

    public Throwable cause() {
        return mCause;
    }

    void setSuccess(T result) {
        mResult = result;
        complete(true);
    }

    void setFailure(Throwable cause) {
        mCause = cause;
        complete(false);
    }

    private void complete(boolean succeeded) {
        List<QiNiuCallback<T>> callbacks;
        synchronized (this) {
            // Later completions are ignored, so a second report cannot rerun callbacks.
            if (mDone) {
                return;
            }
            mDone = true;
            mSucceeded = succeeded;
            // The list is copied and both lists are cleared, so the callbacks run outside the lock
            // and the future drops its references to them.
            callbacks = new ArrayList<>(succeeded ? mSuccess : mFailure);
            mSuccess.clear();
            mFailure.clear();
        }
        for (QiNiuCallback<T> callback : callbacks) {
            callback.call(this);
        }
    }
}
