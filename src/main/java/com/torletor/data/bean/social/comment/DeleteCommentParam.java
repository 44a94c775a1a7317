/*
 * Request parameters for deleting a comment by its id, with an extra type value marked transient
 * and HZHIgnore.
 */
package com.torletor.data.bean.social.comment;

import com.telnevan.model.utils.HZHIgnore;
import com.torletor.data.bean.http.param.BaseParam;

public class DeleteCommentParam extends BaseParam {
    private long id;
    /**
     * Boxed, so getType returns null until setType has been called; the int setter autoboxes its
     * argument.
     */
    @HZHIgnore
    private transient Integer type;

    public long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
