/*
 * Plain holder for one row of MapResourceDao's table, with one field per column in the same order.
 */
package com.torletor.data.db.entity;

/**
 * A local file of a post (resourceId is the post's row id) and its uploaded URL (status 2 uploaded).
 */
public class MapResource {
    /**
     * Null until inserted: MapResourceDao leaves a null id unbound so the database picks it, then
     * writes the new id back here.
     */
    private Long id;
    /**
     * Primitive and stored NOT NULL, so it reads 0 until set; the same holds for status.
     */
    private long resourceId;
    private String localUrl;
    /**
     * A null value here is stored as NULL in the REMOTE_URL column.
     */
    private String remoteUrl;
    private int status;
    private String createTime;

    public MapResource() {
    }

    public MapResource(Long id, long resourceId, String localUrl, String remoteUrl, int status, String createTime) {
        this.id = id;
        this.resourceId = resourceId;
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.status = status;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
