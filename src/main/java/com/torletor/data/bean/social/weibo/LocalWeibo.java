/*
 * Weibo variant stored in the local database. It adds a row id and a String publish permission,
 * and converts to and from DBWeibo. The DBWeibo constructor and toDBWeibo copy the same 12 values,
 * so a round trip keeps exactly those. Share, like and comment counts, the like state, the
 * position name, the delete flag and the inherited numeric auth are not carried across.
 */
package com.torletor.data.bean.social.weibo;

import com.torletor.data.db.entity.DBWeibo;

public class LocalWeibo extends Weibo {

    private long localId;

    private String publishAuth;

    public LocalWeibo() {
        super();
    }

    /**
     * Going through setDescription here also parses the text into the inherited content list. The
     * DBWeibo auth value goes into publishAuth, not into the inherited long auth.
     */
    public LocalWeibo(DBWeibo weibo) {
        setId(weibo.getRemoteId());
        setRowId(weibo.getRowId());
        setUserId(weibo.getUserId());
        setOwnerAvatar(weibo.getOwnerAvatar());
        setOwnerName(weibo.getOwnerName());
        setDescription(weibo.getDescription());
        setStatus(weibo.getStatus());
        setType(weibo.getType());
        setCreateTime(weibo.getCreateTime());
        setPublishAuth(weibo.getAuth());
        setLongLat(weibo.getLongLat());
        setAreaCode(weibo.getAreaCode());
    }

    public String getPublishAuth() {
        return publishAuth;
    }

    public long getRowId() {
        return localId;
    }

    public void setPublishAuth(String publishAuth) {
        this.publishAuth = publishAuth;
    }

    public void setRowId(long rowId) {
        this.localId = rowId;
    }

    public DBWeibo toDBWeibo() {
        DBWeibo weibo = new DBWeibo();
        weibo.setRowId(getRowId());
        weibo.setRemoteId(getId());
        weibo.setUserId(getUserId());
        weibo.setOwnerAvatar(getOwnerAvatar());
        weibo.setOwnerName(getOwnerName());
        weibo.setDescription(getDescription());
        weibo.setStatus(getStatus());
        weibo.setType(getType());
        weibo.setCreateTime(getCreateTime());
        weibo.setAuth(getPublishAuth());
        weibo.setLongLat(getLongLat());
        weibo.setAreaCode(getAreaCode());
        return weibo;
    }
}
