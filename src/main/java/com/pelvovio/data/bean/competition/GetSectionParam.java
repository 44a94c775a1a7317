package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

/**
 * Paged request parameters for fetching sections under a parent id within a session, with a
 * full_tree flag.
 */
public class GetSectionParam extends BasePageParam {

    /**
     * All three fields are primitives, so unset values read as false or 0, never null.
     */
    @HZHField("full_tree")
    private boolean fullTree;

    @HZHField("parent_id")
    private long parentId;

    @HZHField("session_id")
    private long sessionId;

    public long getParentId() {
        return parentId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isFullTree() {
        return fullTree;
    }

    public void setFullTree(boolean fullTree) {
        this.fullTree = fullTree;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
