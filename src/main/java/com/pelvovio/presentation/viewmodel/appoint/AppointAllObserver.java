/*
 * Receives appointment-list results and reports which appointment type is currently displayed.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface AppointAllObserver extends ITaskObserver {

    int getCurrentType();

    int TASK_GET_APPOINTS = 100;

}
