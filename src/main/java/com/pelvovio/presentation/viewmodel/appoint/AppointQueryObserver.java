/*
 * Observer for appointment list queries; results arrive under TASK_GET_APPOINTS.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface AppointQueryObserver extends ITaskObserver {

    int TASK_GET_APPOINTS = 100;

}
