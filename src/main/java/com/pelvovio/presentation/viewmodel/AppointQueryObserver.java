/*
 * Task id under which AppointQueryModel reports appointment list results.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface AppointQueryObserver extends ITaskObserver {

    int TASK_GET_APPOINTS = 100;
}
