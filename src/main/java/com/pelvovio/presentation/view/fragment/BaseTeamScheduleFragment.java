/*
 * Holds a team id for subclasses and gives them empty refresh and match-change hooks to override.
 */
package com.pelvovio.presentation.view.fragment;

import com.pelvovio.data.bean.match.TeamMatch;
import com.torletor.presentation.view.fragment.FragmentBase;

public abstract class BaseTeamScheduleFragment extends FragmentBase {

	protected String mTeamId;

	public void refresh() {

	}

	public void setTeamId(String teamId) {
		this.mTeamId = teamId;
	}

	public void onMatchChange(TeamMatch tm) {

	}
}
