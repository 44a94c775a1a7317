/*
 * Declares the section task id that the section, schedule, team and rank models all share through
 * inheritance.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface GetSectionObserver extends ITaskObserver{
	public static final int TASK_GET_SECTION = 500;
}
