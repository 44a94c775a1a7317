/*
 * Adds team rankings to the schedule and section loading it inherits, requesting a session's team
 * ranks sorted descending. The request reports TASK_GET_TEAMS and hands the raw response on
 * success. Unlike the section request, it does not call onStartRequest or onEndRequest.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.pelvovio.data.bean.competition.GetTeamRanksParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.TeamRankArrayResp;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;

public class CompetitionTeamModel extends GetSchedulesModel<CompetitionTeamObserver>{

	public CompetitionTeamModel(CompetitionTeamObserver observer) {
		super(observer);
	}
	
	public void getTeams(Session session){
		mObserver.onStartExecuting(CompetitionTeamObserver.TASK_GET_TEAMS);
		GetTeamRanksParam param = new GetTeamRanksParam();
		param.setSessionId(session.getId());
		param.setSort(SortType.DESC);
		PBHttpGate.getInstance().getTeamRanks(param, new ICallback<TeamRankArrayResp>() {
			
			@Override
			public void onSuccess(TeamRankArrayResp resp) {
				// The response is not cached on the model, so observers must keep it themselves.
				mObserver.onExecuteSuccess(CompetitionTeamObserver.TASK_GET_TEAMS, resp);
			}
			
			@Override
			public void onFail(Throwable e) {
				mObserver.onExecuteFail(CompetitionTeamObserver.TASK_GET_TEAMS, e);
			}
		});
	}
}
