/*
 * Holds one team's standing row: points, win, draw and lose counts and the gf, ga and gd counts,
 * tied to a session, a target id and a round. Unlike the other beans here it is not Parcelable and
 * has no behaviour beyond getters and setters. Fields with an HZHField annotation pair each
 * camelCase field with a snake_case name.
 */
package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;

public class TeamRank {
    /**
     * id identifies the row itself, separate from teamId.
     */
    private long id;
    @HZHField("session_id")
    private long sessionId;
    @HZHField("target_id")
    private long targetId;
    private int round;
    /**
     * teamId is a String, unlike the long ids above; TeamRankArrayResp deduplicates rows by this
     * value.
     */
    @HZHField("team_id")
    private String teamId;
    @HZHField("team_name")
    private String teamName;
    @HZHField("team_badge")
    private String teamBadge;
    /**
     * points is stored as delivered, not computed here from win, draw and lose.
     */
    private int points;
    private int win;
    private int draw;
    private int lose;
    @HZHField("gf_count")
    private int gfCount;
    @HZHField("ga_count")
    private int gaCount;
    /**
     * gdCount is stored separately rather than derived as gfCount minus gaCount, so the three may
     * disagree if set independently.
     */
    @HZHField("gd_count")
    private int gdCount;
    private String tag;
    private String remark;

    public int getDraw() {
        return draw;
    }

    public int getGaCount() {
        return gaCount;
    }

    public int getGdCount() {
        return gdCount;
    }

    public int getGfCount() {
        return gfCount;
    }

    public long getId() {
        return id;
    }

    public int getLose() {
        return lose;
    }

    public int getPoints() {
        return points;
    }

    public String getRemark() {
        return remark;
    }

    public int getRound() {
        return round;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getTag() {
        return tag;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getTeamBadge() {
        return teamBadge;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getWin() {
        return win;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public void setGaCount(int gaCount) {
        this.gaCount = gaCount;
    }

    /**
     * Setters do no validation; negative counts are accepted.
     */
    public void setGdCount(int gdCount) {
        this.gdCount = gdCount;
    }

    public void setGfCount(int gfCount) {
        this.gfCount = gfCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLose(int lose) {
        this.lose = lose;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTeamBadge(String teamBadge) {
        this.teamBadge = teamBadge;
    }

    /**
     * Changing teamId on a row held by a TeamRankArrayResp changes how getUniqueTeams groups it on
     * the next call.
     */
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setWin(int win) {
        this.win = win;
    }
}
