/*
 * Task ids that CompetitionDetailModel reports, one for the single session and one for its
 * history.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface CompetitionDetailObserver extends ITaskObserver{
	
	public static final int TASK_GET_SESSION = 1000;
	public static final int TASK_GET_HISTORY = 1001;

}
