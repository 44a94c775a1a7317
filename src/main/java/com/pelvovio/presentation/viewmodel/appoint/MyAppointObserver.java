/*
 * Observer for the user's own activity lists, reported under TASK_GET_APPOINTS.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface MyAppointObserver extends ITaskObserver {

    int TASK_GET_APPOINTS = 200;

}
