/*
 * Observer notified when creating a personal appointment finishes.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface CreatePersonalAppointObserver extends ITaskObserver {

    int TASK_CREATE_APPOINT = 100;

}
