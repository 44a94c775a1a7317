package com.torletor.data.db.entity;

/**
 * Like relation: the id of the like (a comment) and the object it is on.
 */
public class CommentLike {
    private Long id;
    private String scope;
    private String scopeId;

    public CommentLike() {
    }

    public CommentLike(Long id, String scope, String scopeId) {
        this.id = id;
        this.scope = scope;
        this.scopeId = scopeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
