/*
 * Plain holder for one locally kept post, with a full-field constructor and a getter and setter
 * per field. It holds no logic, so every rule on these values lives in the code that fills it. The
 * DAO for this type is registered in DaoSession.
 */
package com.torletor.data.db.entity;

/**
 * A feed post written on this device: a draft until published (status 0 failed, 1 publishing, 2 published).
 */
public class DBWeibo {
    /**
     * Nullable, so a post not yet stored can carry no row id; per MapResource's comment, its
     * resources point at this value through resourceId.
     */
    private Long rowId;
    /**
     * Primitive, so it reads 0 until set.
     */
    private long remoteId;
    private String userId;
    private String ownerAvatar;
    private String ownerName;
    private String description;
    /**
     * Any int is accepted; nothing here checks it against the three values above.
     */
    private int status;
    private String type;
    private String createTime;
    private String auth;
    /**
     * One String holds the whole position; its format is set by whoever writes it.
     */
    private String longLat;
    private String areaCode;

    public DBWeibo() {
    }

    /**
     * Arguments follow the field order. Most are Strings, so two swapped arguments still compile
     * and silently land in the wrong fields.
     */
    public DBWeibo(Long rowId, long remoteId, String userId, String ownerAvatar, String ownerName, String description, int status, String type, String createTime, String auth, String longLat, String areaCode) {
        this.rowId = rowId;
        this.remoteId = remoteId;
        this.userId = userId;
        this.ownerAvatar = ownerAvatar;
        this.ownerName = ownerName;
        this.description = description;
        this.status = status;
        this.type = type;
        this.createTime = createTime;
        this.auth = auth;
        this.longLat = longLat;
        this.areaCode = areaCode;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getLongLat() {
        return longLat;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
