/*
 * Task id under which MyAppointModel reports appointment list results.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface MyAppointObserver extends ITaskObserver {

    int TASK_GET_APPOINTS = 200;
}
