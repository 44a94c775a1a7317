/*
 * Carries the fields for creating or editing a team and can travel between Android components as a
 * Parcelable. Values are set through plain setters, and setSiteName folds a site name into the tag
 * string through DataUtils. writeToParcel and the Parcel constructor move all seventeen fields in
 * one fixed sequence. The CREATOR field lets the platform rebuild an instance from that stream.
 * Nullable number fields go through writeValue and readValue so that null is kept.
 */
package com.pelvovio.data.bean.team;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.utils.DataUtils;

import java.util.List;

public class CreateEditTeamParam extends BaseParam implements HttpKeys, Parcelable {

	/**
	 * The Parcelable contract requires this public static field; createFromParcel delegates to the
	 * Parcel constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Creator<CreateEditTeamParam> CREATOR = new Creator<CreateEditTeamParam>() {
		@Override
		public CreateEditTeamParam createFromParcel(Parcel source) {
			return new CreateEditTeamParam(source);
		}

		@Override
		public CreateEditTeamParam[] newArray(int size) {
			return new CreateEditTeamParam[size];
		}
	};
	protected String admin;
	protected String name;
	protected String badge;
	protected String introduction;
	protected String home;
	@HZHField("long_lat")
	protected String longLat;
	@HZHField("team_type")
	private Integer teamType;
	@HZHField("home_uniform")
	private Integer homeUniform;
	@HZHField("away_uniform")
	private Integer awayUniform;
	@HZHField("invitation_code")
	private String invitationCode;
    @HZHField("area_code")
	private String areaCode;
	/**
	 * Held as createTime in Java but annotated establishment_time.
	 */
	@HZHField("establishment_time")
	private Long createTime;
	@HZHField("site_id")
	private Long siteId;
	private String tag;
	private String remark;
	protected List<String> ids;
	@HZHField("team_id")
	protected String teamId;

	public CreateEditTeamParam() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: name, teamType, homeUniform, awayUniform,
	 * invitationCode, badge, introduction, home, longLat, areaCode, createTime, siteId, tag,
	 * remark, ids, teamId, admin. Adding, removing or moving a field on one side only shifts every
	 * later read onto the wrong value.
	 */
	protected CreateEditTeamParam(Parcel in) {
		name = in.readString();
		// readValue with a class loader pairs with writeValue, so a null Integer written on one
		// side comes back as null rather than 0.
		teamType = (Integer) in.readValue(Integer.class.getClassLoader());
		homeUniform = (Integer) in.readValue(Integer.class.getClassLoader());
		awayUniform = (Integer) in.readValue(Integer.class.getClassLoader());
		invitationCode = in.readString();
		badge = in.readString();
		introduction = in.readString();
		home = in.readString();
		longLat = in.readString();
		areaCode = in.readString();
		createTime = (Long) in.readValue(Long.class.getClassLoader());
		siteId = (Long) in.readValue(Long.class.getClassLoader());
		tag = in.readString();
		remark = in.readString();
		// createStringArrayList pairs with writeStringList and returns a new ArrayList; a null
		// list written on one side comes back as null.
		ids = in.createStringArrayList();
		teamId = in.readString();
		admin = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAdmin() {
		return admin;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public Integer getAwayUniform() {
		return awayUniform;
	}

	public String getBadge() {
		return badge;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getHome() {
		return home;
	}

	public Integer getHomeUniform() {
		return homeUniform;
	}

	public List<String> getIds() {
		return ids;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public String getLongLat() {
		return longLat;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public Long getSiteId() {
		return siteId;
	}

	public String getTag() {
		return tag;
	}

	public String getTeamId() {
		return teamId;
	}

	public Integer getTeamType() {
		return teamType;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAwayUniform(Integer awayUniform) {
		this.awayUniform = awayUniform;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public void setHomeUniform(Integer homeUniform) {
		this.homeUniform = homeUniform;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public void setLongLat(String longLat) {
		this.longLat = longLat;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}
	/**
	 * Passes the current tag, the key site_name and the given name to DataUtils.putIntoTag and
	 * keeps the returned string; a later setTag call replaces the whole tag, including this entry.
	 */
	public void setSiteName(String siteName) {
		tag = DataUtils.putIntoTag(tag, "site_name", siteName);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setTeamType(Integer teamType) {
		this.teamType = teamType;
	}

	/**
	 * The label reads CreateEditTeam and covers only admin, name, badge, introduction, home,
	 * longLat, ids and teamId.
	 */
	@Override
	public String toString() {
		return "CreateEditTeam{" +
				"admin='" + admin + '\'' +
				", name='" + name + '\'' +
				", badge='" + badge + '\'' +
				", introduction='" + introduction + '\'' +
				", home='" + home + '\'' +
				", longLat='" + longLat + '\'' +
				", ids=" + ids +
				", teamId='" + teamId + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(name);
		dest.writeValue(teamType);
		dest.writeValue(homeUniform);
		dest.writeValue(awayUniform);
		dest.writeString(invitationCode);
		dest.writeString(badge);
		dest.writeString(introduction);
		dest.writeString(home);
		dest.writeString(longLat);
		dest.writeString(areaCode);
		dest.writeValue(createTime);
		dest.writeValue(siteId);
		dest.writeString(tag);
		dest.writeString(remark);
		dest.writeStringList(ids);
		dest.writeString(teamId);
		dest.writeString(admin);
	}

}
