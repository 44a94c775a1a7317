/*
 * Runs tasks as a singly linked chain, where each subclass's doExecute reports its outcome through
 * onExecuteSuccess or onExecuteFail. When a task succeeds and has a next task, it hands its own
 * callback to that task and starts it. The callback hears about success only from the last task,
 * with that task's result. A failure moves on to the next task unless suspend-on-error is set or
 * no next task exists, and in those cases the callback gets onFail.
 */
package com.pelvovio.data.task;

import android.util.Log;

public abstract class BaseTask {

    public interface ITaskCallback {
        void onSuccess(Object result);

        void onFail(Throwable e);
    }

    private ITaskCallback mCallback;
    private BaseTask mNext;

    protected abstract void doExecute();

    /**
     * The next task gets this task's callback, replacing any callback set on it directly. Returns
     * true when control was handed off, so callers know not to report to the callback themselves.
     */
    private boolean executeNext() {
        BaseTask next = getNext();
        if (next != null) {
            next.setCallback(getCallback());
            next.execute();
            return true;
        }
        return false;
    }

    /**
     * Appends after the current tail and returns this task, so a.addNext(b).addNext(c) builds
     * a->b->c and still returns a.
     */
    public BaseTask addNext(BaseTask task) {
        getTail().setNext(task);
        return this;
    }

    /**
     * Only exceptions thrown synchronously inside doExecute are caught here. Work finishing on
     * other threads or in callbacks must call onExecuteFail itself.
     */
    public void execute() {
        try {
            doExecute();
        } catch (Exception e) {
            onExecuteFail(e);
        }

    }

    public ITaskCallback getCallback() {
        return mCallback;
    }

    public BaseTask getNext() {
        return mNext;
    }

    /**
     * Follows next links until one is null, so a task with no next is its own tail.
     */
    public BaseTask getTail() {
        BaseTask retTask = this;
        BaseTask next = retTask;
        do {
            next = next.getNext();
            if (next == null)
                break;
            retTask = next;
        } while (true);
        return retTask;
    }

    private boolean mSuspendWhenError = false;

    public boolean isSuspendWhenError() {
        return mSuspendWhenError;
    }

    /**
     * With a->b, if a fails and suspend-on-error is off, b runs. The callback then gets b's
     * outcome, and a's error is only logged.
     */
    protected void onExecuteFail(Throwable e) {
        if (!isSuspendWhenError() && executeNext()) {
            Log.w("BaseTask", "Task execute fail but continue next...");
            if (e != null) {
                e.printStackTrace();
            }
        } else if (mCallback != null) {
            mCallback.onFail(e);
        }
    }

    /**
     * Results from tasks before the last are dropped; only the tail's result reaches onSuccess.
     */
    protected void onExecuteSuccess(Object result) {
        if (!executeNext()) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        } else {
            // next task is processing... do nothing
        }
    }

    public void setCallback(ITaskCallback callback) {
        mCallback = callback;
    }

    public BaseTask setNext(BaseTask next) {
        mNext = next;
        return this;
    }

    public BaseTask setSuspendWhenError(boolean suspend) {
        mSuspendWhenError = suspend;
        return this;
    }

}
