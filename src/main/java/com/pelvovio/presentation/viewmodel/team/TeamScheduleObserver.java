/*
 * Observer for the schedule load; TASK_GET_SCHEDULE tags its callbacks.
 */
package com.pelvovio.presentation.viewmodel.team;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface TeamScheduleObserver extends ITaskObserver {
    int TASK_GET_SCHEDULE = 100;
}
