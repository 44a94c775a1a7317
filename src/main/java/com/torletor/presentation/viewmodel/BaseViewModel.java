/*
 * Base for view models that report to an ITaskObserver. When enabled, it subscribes to login and
 * logout events on AppEventHub at construction and forwards them to the observer as TASK_LOGIN or
 * TASK_LOGOUT. destroy() must be called to drop that subscription. It also keeps a synchronized
 * count of pending requests, raised by onStartRequest and lowered by onEndRequest.
 */
package com.torletor.presentation.viewmodel;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.BaseActivity;

public abstract class BaseViewModel<OBSERVER extends ITaskObserver>
        implements IViewModel, EventHandler {

    protected boolean mEnableBaseEvent;

    protected OBSERVER mObserver;

    protected int mRequestCounter = 0;

    public BaseViewModel(OBSERVER observer) {
        // Event forwarding is turned on only when the observer's view context is a BaseActivity.
        this(observer, observer.getViewContext() instanceof BaseActivity);
    }

    public BaseViewModel(OBSERVER observer, boolean enableBaseEvent) {
        mEnableBaseEvent = enableBaseEvent;
        if (mEnableBaseEvent) {
            AppEventHub.getInstance().register(this, AppEvent.TYPE_LOGIN, AppEvent.TYPE_LOGOUT);
        }

        mObserver = observer;
    }

    /**
     * Adds a signed offset and returns the new count; it is synchronized with hasRequest so
     * concurrent updates and reads see one value.
     */
    public synchronized int addRequestCount(int offset) {
        mRequestCounter += offset;
        return mRequestCounter;
    }

    public void addRequestCount() {
        addRequestCount(1);
    }

    @Override
    public void destroy() {
        if (mEnableBaseEvent) {
            AppEventHub.getInstance().unregister(this);
        }
    }

    public OBSERVER getObserver() {
        return mObserver;
    }

    @Override
    public int handle(Event event) {
        // Always returns 0; event types other than login and logout are ignored.
        switch (event.Type) {
            case AppEvent.TYPE_LOGOUT:
                mObserver.onExecuteSuccess(ITaskObserver.TASK_LOGOUT);
                break;

            case AppEvent.TYPE_LOGIN:
                mObserver.onExecuteSuccess(ITaskObserver.TASK_LOGIN);
                break;
        }
        return 0;
    }

    public synchronized boolean hasRequest() {
        return mRequestCounter > 0;
    }

    /**
     * Each onStartRequest needs one matching onEndRequest, or hasRequest stays true.
     */
    protected void onEndRequest() {
        subtractRequestCount();
    }

    protected void onStartRequest() {
        addRequestCount();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public void setObserver(OBSERVER observer) {
        mObserver = observer;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    public void subtractRequestCount() {
        addRequestCount(-1);
    }
}
