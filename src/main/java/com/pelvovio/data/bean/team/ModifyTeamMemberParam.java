/*
 * Holds the editable fields of an existing team member, who is picked out by playerId: nickname,
 * phone, position, shirt number and remark. It overlaps AddTeamMemberParam but keys the member by
 * player_id instead of user_id and team_id.
 */
package com.pelvovio.data.bean.team;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class ModifyTeamMemberParam extends BaseParam {
	protected String nickname;
	/**
	 * The member is selected by this id; the class holds no team id.
	 */
	@HZHField("player_id")
	protected String playerId;
	protected String phone;
	@HZHField("team_position")
	protected String teamPosition;
	/**
	 * As in AddTeamMemberParam, the Java name is shirtNum and the HZHField name is team_no.
	 */
	@HZHField("team_no")
	protected String shirtNum;
	protected String remark;

	public ModifyTeamMemberParam() {

	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getRemark() {
		return remark;
	}

	public String getShirtNum() {
		return shirtNum;
	}

	public String getTeamPosition() {
		return teamPosition;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setShirtNum(String shirtNum) {
		this.shirtNum = shirtNum;
	}

	public void setTeamPosition(String teamPosition) {
		this.teamPosition = teamPosition;
	}

	/**
	 * Labelled ModifyTeamMemberInfo; covers all six fields.
	 */
	@Override
	public String toString() {
		return "ModifyTeamMemberInfo{" +
				"nickname='" + nickname + '\'' +
				", playerId='" + playerId + '\'' +
				", phone='" + phone + '\'' +
				", teamPosition='" + teamPosition + '\'' +
				", shirtNum='" + shirtNum + '\'' +
				", remark='" + remark + '\'' +
				'}';
	}
}
