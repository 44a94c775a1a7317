/*
 * Task ids that tag each SearchAllModel search in observer callbacks, one per category.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface SearchAllObserver extends ITaskObserver {
	int TASK_GET_PLAYERS = 100;
	int TASK_GET_TEAMS = 101;
	int TASK_GET_SITES = 102;
	int TASK_GET_COMPETITIONS = 103;
	
}
