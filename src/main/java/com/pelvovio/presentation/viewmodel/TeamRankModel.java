/*
 * View model for a team ranking screen, reporting to TeamRankObserver.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.team.SearchTeamParam;
import com.torletor.presentation.viewmodel.BaseViewModel;

public class TeamRankModel extends BaseViewModel<TeamRankObserver> {
	
	public TeamRankModel(TeamRankObserver observer) {
		super(observer);
	}
	
	public void getTeams(SearchTeamParam param){
	
	}
}
