/*
 * Adds the schedule task id on top of the inherited section task id.
 */
package com.pelvovio.presentation.viewmodel.competition;

public interface GetScheduleObserver extends GetSectionObserver {
	public static final int TASK_GET_SCHEDULES = 501;

}
