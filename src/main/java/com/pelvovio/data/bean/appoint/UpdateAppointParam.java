/*
 * Carries the values sent when an existing appointment is updated, keyed by the long id. Apart
 * from id, every field is a boxed type or a String, so each one can stay null when the caller
 * leaves it unset. Away-team details live inside the tag string through DataUtils and use the same
 * keys as the matching accessors in Appointment, so the same helpers read them back from either
 * object's tag.
 */
package com.pelvovio.data.bean.appoint;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.utils.DataUtils;

public class UpdateAppointParam extends BaseParam {
    /**
     * Primitive, so an unset id reads as 0 rather than null.
     */
    private long id;
    @HZHField("long_lat")
    private String longLat;
    @HZHField("area_code")
    private String areaCode;
    /**
     * 开始时间
     */
    @HZHField("plan_start_time")
    private Long planStartTime;
    /**
     * 结束时间
     */
    @HZHField("plan_end_time")
    private Long planEndTime;
    /**
     * Boxed like the plan times above, so an unset game rule stays null instead of 0.
     */
    @HZHField("game_rule")
    private Integer gameRule;
    @HZHField("fee_type")
    private Integer feeType;
    @HZHField("site_id")
    private Long siteId;
    /**
     * Holds the away-team extras handled below; setTag replaces the whole string and with it every
     * value those setters stored.
     */
    private String tag;
    private String phone;
    private String remark;
    @HZHField("contact_id")
    private String contactId;
    /**
     * 场上所在位置
     */
    private Integer position;
    /**
     * Boxed status; unlike the int status in Appointment, it can be left null.
     */
    private Integer status;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Integer getGameRule() {
        return gameRule;
    }

    public void setGameRule(Integer gameRule) {
        this.gameRule = gameRule;
    }

    public Integer getFeeType() {
        return feeType;
    }

    public void setFeeType(Integer feeType) {
        this.feeType = feeType;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLongLat() {
        return longLat;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }


    public Long getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(Long planStartTime) {
        this.planStartTime = planStartTime;
    }

    public Long getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(Long planEndTime) {
        this.planEndTime = planEndTime;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Each away setter from here down passes the current tag to putIntoTag and assigns the result
     * back to tag; calling setTag afterwards would replace those values.
     */
    public String getAwayBadge() {
        return DataUtils.getFromTag(tag, "away_badge");
    }

    public void setAwayBadge(String value) {
        tag = DataUtils.putIntoTag(tag, "away_badge", value);
    }

    public String getAwayId() {
        return DataUtils.getFromTag(tag, "away_id");
    }

    public void setAwayId(String value) {
        tag = DataUtils.putIntoTag(tag, "away_id", value);
    }

    public String getAwayName() {
        return DataUtils.getFromTag(tag, "away_name");
    }

    public void setAwayName(String value) {
        tag = DataUtils.putIntoTag(tag, "away_name", value);
    }

    /**
     * Returned as a boxed Integer with no default, so callers must check for null before unboxing.
     */
    public Integer getAwayUniform() {
        return DataUtils.getFromTag(tag, "away_uniform");
    }

    public void setAwayUniform(Integer color) {
        tag = DataUtils.putIntoTag(tag, "away_uniform", color);
    }

    /**
     * The contact accessors use the away_contact_id, away_phone, away_weixin and away_qq keys, the
     * same strings Appointment uses in its matching methods.
     */
    public String getAwayContactId() {
        return (String) DataUtils.getFromTag(tag, "away_contact_id");
    }

    public void setAwayContactId(String value) {
        tag = DataUtils.putIntoTag(tag, "away_contact_id", value);
    }

    public String getAwayPhone() {
        return (String) DataUtils.getFromTag(tag, "away_phone");
    }

    public void setAwayPhone(String value) {
        tag = DataUtils.putIntoTag(tag, "away_phone", value);
    }

    public String getAwayWeiXin() {
        return (String) DataUtils.getFromTag(tag, "away_weixin");
    }

    public void setAwayWeiXin(String value) {
        tag = DataUtils.putIntoTag(tag, "away_weixin", value);
    }

    public String getAwayQQ() {
        return (String) DataUtils.getFromTag(tag, "away_qq");
    }

    public void setAwayQQ(String value) {
        tag = DataUtils.putIntoTag(tag, "away_qq", value);
    }
}
