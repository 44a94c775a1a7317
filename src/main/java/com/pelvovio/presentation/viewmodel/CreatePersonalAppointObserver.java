/*
 * Task id under which CreatePersonalAppointModel reports the creation result.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface CreatePersonalAppointObserver extends ITaskObserver {

    int TASK_CREATE_APPOINT = 100;

}
