/*
 * Holds the data for adding a member to a team: identity (userId, nickname, avatar, phone), the
 * target teamId, the member's position and shirt number, a remark, an operationId and an
 * invitation code. It extends BaseParam and, unlike the resource params and the team search
 * params, does not implement HttpKeys.
 */
package com.pelvovio.data.bean.team;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class AddTeamMemberParam extends BaseParam{
	protected String avatar;
	protected String nickname;
	@HZHField("user_id")
	protected String userId;
	protected String phone;
	@HZHField("team_id")
	protected String teamId;
	@HZHField("team_position")
	protected String teamPosition;
	/**
	 * The Java name is shirtNum, but the HZHField name is team_no, so the two names differ.
	 */
	@HZHField("team_no")
	protected String shirtNum;
	protected String remark;
	@HZHField("operation_id")
	protected String operationId;
	/**
	 * Private, unlike the other fields, so subclasses must go through the accessors.
	 */
	@HZHField("invitation_code")
	private String invitationCode;

	/**
	 * The no-argument constructor leaves every field null.
	 */
	public AddTeamMemberParam() {
	}

	public String getAvatar() {
		return avatar;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemark() {
		return remark;
	}

	public String getShirtNum() {
		return shirtNum;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getTeamPosition() {
		return teamPosition;
	}

	public String getUserId() {
		return userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setShirtNum(String shirtNum) {
		this.shirtNum = shirtNum;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setTeamPosition(String teamPosition) {
		this.teamPosition = teamPosition;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Prints every field except invitationCode.
	 */
	@Override
	public String toString() {
		return "AddTeamMemberParam{" +
				"avatar='" + avatar + '\'' +
				", nickname='" + nickname + '\'' +
				", userId='" + userId + '\'' +
				", phone='" + phone + '\'' +
				", teamId='" + teamId + '\'' +
				", teamPosition='" + teamPosition + '\'' +
				", shirtNum='" + shirtNum + '\'' +
				", remark='" + remark + '\'' +
				", operationId='" + operationId + '\'' +
				'}';
	}
}
