/*
 * Adds the team-rank task id to the inherited schedule and section ids.
 */
package com.pelvovio.presentation.viewmodel.competition;

public interface CompetitionTeamObserver extends GetScheduleObserver{

	public static final int TASK_GET_TEAMS = 1000;
}
