/*
 * Callbacks for AppointAllModel; getCurrentType decides which type it refetches.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface AppointAllObserver extends ITaskObserver {

    int TASK_GET_APPOINTS = 100;

    int getCurrentType();
}
