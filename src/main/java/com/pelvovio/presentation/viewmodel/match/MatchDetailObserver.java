/*
 * Callback contract for MatchDetailModel: integer task ids label each start, success and failure
 * report, and onMatchChanged delivers a same-id match received by broadcast.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.data.bean.match.TeamMatch;
import com.torletor.presentation.viewmodel.ITaskObserver;

public interface MatchDetailObserver extends ITaskObserver {
    int TASK_GET_RECORDS = 100;
    int TASK_GET_MATCH_INFO = 101;
	int TASK_APPLY_JOIN = 102;
	int TASK_CANCEL_APPLY = 103;
	int TASK_GET_TEAMS = 104;
	int TASK_ACCEPT_MATCH = 105;
	int TASK_CANCEL_MATCH = 106;
	int TASK_GET_ACCEPT_ID = 107;
	int TASK_APPLY_CONFIRM_SCORE = 108;
	int TASK_CONFIRM_SCORE = 109;
	
	void onMatchChanged(TeamMatch match);
}
