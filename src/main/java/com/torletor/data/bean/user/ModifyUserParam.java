/*
 * Request parameters for editing a user profile, with one field per profile attribute and plain
 * getters and setters. Six fields carry HZHField with a different name (area_code,
 * personalDescription, jersey_no, long_lat, telephone, id), and four of these match the
 * annotations on the same fields in User. Nothing in this class checks that any field is set, so
 * any String or Integer left unset stays null.
 */
package com.torletor.data.bean.user;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.keys.UserKeys;
import com.torletor.data.bean.http.param.BaseParam;

public class ModifyUserParam extends BaseParam implements UserKeys {

    /**
     * Private, like avatar, headUrl, longLat and userId; the remaining fields are package-private,
     * so other classes in this package can read or write them directly without the accessors.
     */
    @HZHField("area_code")
    private String areaCode;
    private String avatar;
    String birthday;
    /**
     * Named description in Java but annotated personalDescription, the same key that User's
     * HZHData constructor reads for its description.
     */
    @HZHField("personalDescription")
    String description;
    String email;
    /**
     * Kept apart from avatar; the two are set independently and nothing here copies one into the
     * other.
     */
    private String headUrl;
    String height;
    String hobby;
    String hometown;
    /**
     * Annotated jersey_no, matching the annotation on User.jerseyNo.
     */
    @HZHField("jersey_no")
    String jerseyNo;
    String loginName;
    @HZHField("long_lat")
    private String longLat;
    String nickName;
    /**
     * Annotated telephone, which is the key User reads for its phone and the name of the matching
     * User field.
     */
    @HZHField("telephone")
    String phone;
    String platform;
    String position;
    String realName;
    /**
     * Boxed Integer, so it can be left null, while the int in User defaults to 0.
     */
    Integer sex;
    /**
     * Annotated id, which is also the name of User's identifier field and the key User(HZHData)
     * reads after userId.
     */
    @HZHField("id")
    private String userId;
    String userName;
    String wallpaperUrl;
    String weight;

    public String getAreaCode() {
        return areaCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getHeight() {
        return height;
    }

    public String getHobby() {
        return hobby;
    }

    public String getHometown() {
        return hometown;
    }

    public String getJerseyNo() {
        return jerseyNo;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPosition() {
        return position;
    }

    public String getRealName() {
        return realName;
    }

    public Integer getSex() {
        return sex;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public String getWeight() {
        return weight;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setJerseyNo(String jerseyNo) {
        this.jerseyNo = jerseyNo;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
