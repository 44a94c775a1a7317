/*
 * Observer for team ranking, with one task id for fetching teams.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface TeamRankObserver extends ITaskObserver {
	
	int TASK_GET_TEAM = 1000;
}
