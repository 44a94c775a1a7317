/*
 * Carries a team's commit for a match: match and team IDs, start and end times, score and fee,
 * each with a plain getter and setter. The IDs and times carry HZHField keys; score and fee carry
 * none.
 */
package com.pelvovio.data.bean.match;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

/**
 * 球队约赛
 *
 */
public class CommitTeamMatchParam extends BaseParam {

    private String score;//比分

    @HZHField("start_time")
    private long startTime;

    @HZHField("end_time")
    private long endTime;

    @HZHField("game_id")
    private String gameId;

    @HZHField("team_id")
    private String teamId;

    /**
     * Boxed, so an unset fee stays null, unlike the primitive time fields, which default to 0.
     */
    private Integer fee;

    public long getEndTime() {
        return endTime;
    }

    public Integer getFee() {
        return fee;
    }

    public String getGameId() {
        return gameId;
    }

    public String getScore() {
        return score;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

}
