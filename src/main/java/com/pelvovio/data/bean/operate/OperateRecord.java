/*
 * Holds one request record and presents it as an IUserRecord whose user is the creator. Besides
 * the plain fields, the content string carries tagged values. The contact and home-team getters
 * pull these out one key at a time through DataUtils.getFromTag. status is the only field with a
 * setter, so a caller can change what isVerifying reports after the record is filled.
 */
package com.pelvovio.data.bean.operate;

import com.pelvovio.data.bean.IUserRecord;
import com.telnevan.model.utils.HZHField;
import com.torletor.utils.DataUtils;

/**
 * A join/invite/apply request (operation) and its audit status.
 */
public class OperateRecord implements OperateKeys, IUserRecord {

    private String id;
    private String type;
    private int status;
    private String scope;
    @HZHField("scope_id")
    private String scopeId;
    private String creator;
    @HZHField("create_time")
    private long createTime;
    private String nickname;
    private String avatar;
    @HZHField("content")
    private String content;

    public OperateRecord() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // This is the only setter, so status is the one field callers can change on a loaded
        // record.
        this.status = status;
    }

    public String getScope() {
        return scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int getRecordType() {
        // The constant comes from the implemented interfaces, so every OperateRecord reports the
        // same record type.
        return TYPE_OPERATE_RECORD;
    }

    /**
     * The user the request is about: its creator, the applicant.
     */
    @Override
    public String getRecordUserId() {
        return creator;
    }

    public boolean isVerifying() {
        // Returns true only when status equals STATUS_VERIFYING; any other status value gives
        // false.
        return status == STATUS_VERIFYING;
    }

    // The applicant's contact and home team travel in content as tags, as AddOperateParam writes them.
    public String getContactId() {
        // Each tag getter reads content again on every call, and nothing is cached in this object.
        return (String) DataUtils.getFromTag(content, "contact_id");
    }

    public String getHomeBadge() {
        return (String) DataUtils.getFromTag(content, "home_badge");
    }

    public String getHomeId() {
        return (String) DataUtils.getFromTag(content, "home_id");
    }

    public String getHomeName() {
        return (String) DataUtils.getFromTag(content, "home_name");
    }

    public Integer getHomeUniform() {
        // Unlike the string tags, this value is cast to Integer, so a stored value of another type
        // throws ClassCastException here.
        return (Integer) DataUtils.getFromTag(content, "home_uniform");
    }

    public String getPhone() {
        return (String) DataUtils.getFromTag(content, "phone");
    }

    public String getQQ() {
        return (String) DataUtils.getFromTag(content, "qq");
    }

    public String getWeiXin() {
        return (String) DataUtils.getFromTag(content, "weixin");
    }

}
