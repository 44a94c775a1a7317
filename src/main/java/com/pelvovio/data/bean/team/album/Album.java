/*
 * Serializable album record with an id, creator, creation time, resource count and an optional
 * array of Resource objects. Only resourceCount and resourceInfos have setters, so those are the
 * values client code can change after the object is built.
 */
package com.pelvovio.data.bean.team.album;

import com.pelvovio.data.bean.resource.Resource;
import com.telnevan.model.utils.HZHField;

import java.io.Serializable;

/**
 * An album of a team (owner); its photos are Resources owned by the album id, filled in by the client.
 */
public class Album implements Serializable {

    private String id;
    private String creator;
    @HZHField("create_time")
    private long createTime;
    @HZHField("resource_count")
    private int resourceCount;
    private Resource[] resourceInfos;

    public Album() {
    }

    public String getId() {
        return id;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    /**
     * Can be updated independently of resourceInfos, so the count and the array length need not
     * agree.
     */
    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public Resource[] getResourceInfos() {
        return resourceInfos;
    }

    public void setResourceInfos(Resource[] resourceInfos) {
        this.resourceInfos = resourceInfos;
    }

}
