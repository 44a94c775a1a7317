/*
 * Request parameters for a player ranking query, keyed by session id and target id plus a sort
 * value. Every field is a boxed type, so each one stays null until its setter is called.
 */
package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class GetCompPlayerRankParam extends BaseParam {
    @HZHField("session_id")
    private Long sessionId;

    private Integer sort;

    @HZHField("target_id")
    private Long targetId;

    public Long getSessionId() {
        return sessionId;
    }

    public Integer getSort() {
        return sort;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }
}
