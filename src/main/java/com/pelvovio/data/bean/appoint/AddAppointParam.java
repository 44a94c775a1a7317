/*
 * Request parameters for adding an appointment, made of two parts. Plain fields hold the times,
 * site, fee type, position, type, game rule and contact data, several of them marked with an
 * HZHField name such as plan_start_time. Most other values live as key/value entries packed into
 * the single tag string, including team details, photos, counts and contacts. DataUtils.putIntoTag
 * writes them and getFromTag reads them back, so every tag setter rewrites tag and every tag
 * getter reads from it.
 */
package com.pelvovio.data.bean.appoint;

import android.text.TextUtils;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.utils.DataUtils;

import java.util.Collection;
import java.util.List;

public class AddAppointParam extends BaseParam {

    /**
     * createTime, startTime and endTime are primitive longs, so an unset one is 0 rather than
     * null.
     */
    @HZHField("create_time")
    private long createTime;
    @HZHField("plan_start_time")
    private long startTime;
    @HZHField("plan_end_time")
    private long endTime;
    /**
     * siteId, feeType and gameRule are boxed types and stay null until they are set.
     */
    @HZHField("site_id")
    private Long siteId;

    @HZHField("fee_type")
    private Integer feeType;

    private Integer position;
    /**
     * type is a primitive int and defaults to 0.
     */
    private int type;
    @HZHField("game_rule")
    private Integer gameRule;
    private String remark;
    @HZHField("reference_id")
    private String referenceId;
    @HZHField("long_lat")
    private String longLat;
    @HZHField("contact_id")
    private String contactId;
    @HZHField("area_code")
    private String areaCode;
    private String phone;
    /**
     * Holds every value written by the tag setters below; replacing it through setTag replaces all
     * of them at once.
     */
    private String tag;
    
    public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public long getCreateTime() {
        return createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Long getSiteId() {
        return siteId;
    }

    public Integer getFeeType() {
        return feeType;
    }

    public Integer getPosition() {
        // A null position is reported as 0, so callers never get null here even though the field
        // may hold it.
        return position==null?0:position;
        
    }

    public int getType() {
        return type;
    }

    public Integer getGameRule() {
        return gameRule;
    }

    public String getRemark() {
        return remark;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getContactId() {
        return contactId;
    }

    public String getPhone() {
        return phone;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setFeeType(Integer feeType) {
        this.feeType = feeType;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGameRule(Integer gameRule) {
        this.gameRule = gameRule;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    
    /**
     * Writes the team_name key, which no getter here reads; home and away names use home_name and
     * away_name instead.
     */
    @Deprecated
    public void setTeamName(String name){
    	// The result of putIntoTag is assigned back to tag; Strings are immutable, so without the
    	// assignment the new entry would be lost.
    	this.tag=DataUtils.putIntoTag(this.tag, "team_name", name);
    }
    
    @Deprecated
    public void setTeamBadge(String badgeUrl){
    	this.tag=DataUtils.putIntoTag(this.tag, "team_badge", badgeUrl);
    }
    public void setHomeId(String homeId){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_id", homeId);
    }
    public String getHomeId(){
    	// The entry is cast to String, so a non-String value stored under home_id makes this throw
    	// ClassCastException.
    	return (String)DataUtils.getFromTag(this.tag, "home_id");
    }
    public void setAwayId(String awayId){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_id", awayId);
    }
    public String getAwayId(){
    	return (String)DataUtils.getFromTag(this.tag, "away_id");
    }
    public void setHomeAdmin(String homeAdmin){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_admin", homeAdmin);
    }
    public String getHomeAdmin(){
    	return (String)DataUtils.getFromTag(this.tag, "home_admin");
    }
    public void setAwayContactId(String awayContactId){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_contact_id", awayContactId);
    }
    public String getAwayContactId(){
    	return (String)DataUtils.getFromTag(this.tag, "away_contact_id");
    }

    public void setHomeName(String name){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_name", name);
    }
    public String getHomeName(){
    	return (String)DataUtils.getFromTag(this.tag, "home_name");
    }
    
    public void setAwayName(String name){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_name", name);
    }
    public String getAwayName(){
    	return (String)DataUtils.getFromTag(this.tag, "away_name");
    }
    
    public void setHomeBadge(String badgeUrl){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_badge", badgeUrl);
    }
    
    public String getHomeBadge(){
    	return (String)DataUtils.getFromTag(this.tag, "home_badge");
    }
    
    public void setAwayBadge(String badgeUrl){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_badge", badgeUrl);
    }
    
    public String getAwayBadge(){
    	return (String)DataUtils.getFromTag(this.tag, "away_badge");
    }
    
    public void setHomeOtherName(String othername){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_other_name", othername);
    }
    
    public String getHomeOtherName(){
    	return (String)DataUtils.getFromTag(this.tag, "home_other_name");
    }
    
    public void setAwayUniform(String awayUniform){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_uniform", awayUniform);
    }
    
    public String getAwayUniform(){
    	return (String)DataUtils.getFromTag(this.tag, "away_uniform");
    }
    
    public void setAwayQQ(String awayQQ){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_qq", awayQQ);
    }
    
    public String getAwayQQ(){
    	return (String)DataUtils.getFromTag(this.tag, "away_qq");
    }
    
    /**
     * Stores under the away_weixin key, while setWeiXin uses weixin; the two values are kept
     * separately.
     */
    public void setAwayWChat(String awayWeiXin){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_weixin", awayWeiXin);
    }
    
    public String getAwayWChat(){
    	return (String)DataUtils.getFromTag(this.tag, "away_weixin");
    }
    
    public void setAwayPhone(String awayPhone){
    	this.tag=DataUtils.putIntoTag(this.tag, "away_phone", awayPhone);
    }
    
    public String getAwayPhone(){
    	return (String)DataUtils.getFromTag(this.tag, "away_phone");
    }
    
    
    public void setHomeUniform(String homeUniform){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_uniform", homeUniform);
    }
    
    public String getHomeUniform(){
    	return (String)DataUtils.getFromTag(this.tag, "home_uniform");
    }
    
    
    /**
     * Reads the same recruit_count key as getRecruitCount.
     * Like getRecruitCount, it falls back to 0.
     */
    public int getWantedCount() {
        return DataUtils.getFromTag(this.tag, "recruit_count",0);
    }

    /**
     * setWantedCount and setRecruitCount write the same recruit_count key, so whichever runs last
     * wins.
     */
    public void setWantedCount(int wantedCount) {
        this.tag=DataUtils.putIntoTag(this.tag, "recruit_count", wantedCount);
    }
    
    public void setHomeTags(List<String> tags){
    	// DataUtils.composeText joins the tags with commas, and setHomeTags(String) then stores
    	// the result under home_tags.
    	setHomeTags(DataUtils.composeText(tags,","));
    }
    
    public void setHomePhotos(Collection<String> photos){
    	// Like setHomeTags(List), the photos are joined with commas before being stored under
    	// home_photos.
    	setHomePhotos(DataUtils.composeText(photos,","));
    }
    
    public void setHomePhotos(String photos){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_photos", photos);
    }
    
    /**
     * site_name has no getter here, so the value is only carried inside tag.
     */
    public void setSiteName(String siteName){
    	this.tag=DataUtils.putIntoTag(this.tag, "site_name", siteName);
    }
    
    public void setHomeTags(String tags){
    	this.tag=DataUtils.putIntoTag(this.tag, "home_tags", tags);
    }
    
    public String getHomeTags(){
    	return (String)DataUtils.getFromTag(this.tag, "home_tags");
    }
    
    
    public String getHomePhotos(){
    	return (String)DataUtils.getFromTag(this.tag, "home_photos");
    }  
    
    /**
     * Splits home_photos on commas, so "a.jpg,b.jpg" gives two entries. Returns null when the
     * value is null or empty, and a photo name containing a comma would be split apart.
     */
    public String[] getHomePhotosArray(){
    	String photos=getHomePhotos();
    	if(!TextUtils.isEmpty(photos)){
    		return photos.split(",");
    	}
    	return null;
    }

    /**
     * fee is stored as an Integer inside tag, and no getter here reads it back.
     */
    public void setFee(Integer fee){
    	this.tag=DataUtils.putIntoTag(this.tag, "fee", fee);
    }

    public String getNickName(){
        return (String)DataUtils.getFromTag(this.tag, "nick_name");
    }

    public void setNickName(String name){
        this.tag=DataUtils.putIntoTag(this.tag, "nick_name", name);
    }


    /**
     * Writes the same recruit_count key as setWantedCount.
     */
    public void setRecruitCount(int count){
        this.tag=DataUtils.putIntoTag(this.tag, "recruit_count", count);
    }

    public int getRecruitCount(){
        // The overload taking a default returns 0 when recruit_count is not present in tag.
        return DataUtils.getFromTag(this.tag, "recruit_count",0);
    }

    public void setAvatar(String avatarUrl){
        this.tag=DataUtils.putIntoTag(this.tag, "avatar", avatarUrl);
    }

    public String getAvatar(){
      return (String)DataUtils.getFromTag(this.tag, "avatar");
    }

    public void setWeiXin(String weixin){
        this.tag=DataUtils.putIntoTag(this.tag,"weixin",weixin);
    }

    public String getWeiXin(){
        return (String)DataUtils.getFromTag(this.tag,"weixin");
    }

    public void setQQ(String qq){
        this.tag=DataUtils.putIntoTag(this.tag,"qq",qq);
    }

    public String getQQ(){
        return (String)DataUtils.getFromTag(this.tag,"qq");
    }

    public void setGameId(String gameId){
        this.tag=DataUtils.putIntoTag(this.tag,"game_id",gameId);
    }

    public String getGameId(){
        return (String)DataUtils.getFromTag(this.tag,"game_id");
    }

    /**
     * uniform is stored as an int, unlike the String values under home_uniform and away_uniform,
     * and no getter here reads it.
     */
    public void setUniform(int uniform){
        this.tag=DataUtils.putIntoTag(this.tag,"uniform",uniform);
    }


    /**
     * Returns the packed string that carries every tag-backed value.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Replaces the whole packed string, so values set earlier through the tag setters are
     * discarded unless the new string contains them.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
