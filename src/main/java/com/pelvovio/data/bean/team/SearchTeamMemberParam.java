/*
 * Filters for a paged team-member search by explicit ids, team, user and status. Every field
 * starts null, so a filter left unset carries no value.
 */
package com.pelvovio.data.bean.team;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

public class SearchTeamMemberParam extends BasePageParam implements HttpKeys {
	/**
	 * The setter keeps the caller's list reference as passed.
	 */
	protected List<String> ids;
	@HZHField("team_id")
	protected String teamId;
	/**
	 * Boxed Integer, so an unset status stays null instead of 0.
	 */
	protected Integer status;
	@HZHField("user_id")
	protected String userId;


	public SearchTeamMemberParam() {

	}

	public List<String> getIds() {
		return ids;
	}

	public Integer getStatus() {
		return status;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getUserId() {
		return userId;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	/**
	 * Prints all four filter fields.
	 */
	@Override
	public String toString() {
		return "SearchTeamMemberParam{" +
				"ids=" + ids +
				", teamId='" + teamId + '\'' +
				", status=" + status +
				", userId='" + userId + '\'' +
				'}';
	}

}
