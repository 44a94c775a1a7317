/*
 * Adds the player-rank task id to the section task id it inherits.
 */
package com.pelvovio.presentation.viewmodel.competition;

public interface CompPlayerRankObserver extends GetSectionObserver {

	public static final int TASK_GET_PLAYER = 1000;
}
