/*
 * This is the task code under which NearTeamModel reports nearby-team search results.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface NearTeamObserver extends ITaskObserver {

    int TASK_GET_TEAM = 100;
}
