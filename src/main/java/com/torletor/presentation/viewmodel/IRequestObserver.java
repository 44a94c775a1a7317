/*
 * Task observer with one extra callback that delivers a result code, data and failure cause
 * together.
 */
package com.torletor.presentation.viewmodel;

public interface IRequestObserver extends ITaskObserver {
    void onRequested(int resultCode, Object data, Throwable cause);
}
