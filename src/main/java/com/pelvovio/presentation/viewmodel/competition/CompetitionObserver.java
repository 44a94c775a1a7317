/*
 * Declares the single task id that CompetitionModel uses for its paged session requests.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface CompetitionObserver extends ITaskObserver{
	
	public static final int TASK_GET_COMPETITIONS = 1000;

}
