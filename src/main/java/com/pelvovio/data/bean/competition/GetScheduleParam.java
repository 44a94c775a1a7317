/*
 * Paged request parameters for fetching the schedules of one session, optionally narrowed by
 * round, status, target id and team id.
 */
package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class GetScheduleParam extends BasePageParam {
    private Integer round;

    @HZHField("session_id")
    private long sessionId;

    private Integer status;

    @HZHField("target_id")
    private Long targetId;

    @HZHField("team_id")
    private String teamId;

    public Integer getRound() {
        return round;
    }

    public long getSessionId() {
        return sessionId;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTargetId() {
        return targetId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setRound(Integer round) {
        this.round = round;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
