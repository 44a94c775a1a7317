/*
 * Request parameters for fetching comment summaries for one scope and scope id, optionally
 * narrowed by category. The three int fields stay 0 until their setters are called, and no setter
 * restricts their range. retrieveSub and scopeId carry the HZHField names retrieve_sub and
 * scope_id. The fields are plain values with matching getters and setters and no logic between
 * them.
 */
package com.torletor.data.bean.social.comment;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class GetCommentSummaryParam extends BaseParam {
    private String category;
    private int recursive;
    private int retrieve;
    @HZHField("retrieve_sub")
    private int retrieveSub;
    private String scope;
    @HZHField("scope_id")
    private String scopeId;

    public String getCategory() {
        return category;
    }

    public int getRecursive() {
        return recursive;
    }

    public int getRetrieve() {
        return retrieve;
    }

    public int getRetrieveSub() {
        return retrieveSub;
    }

    public String getScope() {
        return scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRecursive(int recursive) {
        this.recursive = recursive;
    }

    public void setRetrieve(int retrieve) {
        this.retrieve = retrieve;
    }

    public void setRetrieveSub(int retrieveSub) {
        this.retrieveSub = retrieveSub;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }
}
