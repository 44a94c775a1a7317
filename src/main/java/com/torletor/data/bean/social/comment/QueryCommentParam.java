/*
 * Paging query for the comments on one object, given by id. It adds type, scope, scopeId, longLat
 * and content to the fields of BasePageParam.
 */
package com.torletor.data.bean.social.comment;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

/**
 * Query of the comments (or, with type Comment.TYPE_LIKE, the likes) on one object.
 */
public class QueryCommentParam extends BasePageParam {
    private long id;
    private int type;
    private String scope;
    /**
     * HZHField gives this field the external name scope_id, as long_lat does for longLat below.
     */
    @HZHField("scope_id")
    private String scopeId;
    @HZHField("long_lat")
    private String longLat;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getLongLat() {
        return longLat;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Compares type with Comment.TYPE_LIKE; any other value gives false.
     */
    public boolean isLike() {
        return type == Comment.TYPE_LIKE;
    }
}
