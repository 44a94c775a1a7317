/*
 * Data bean for one entry of a player ranking list, holding the player, the player's team and an
 * int value. listType names the list the entry belongs to, and TYPE_ASSISTS and TYPE_SCORES are
 * the two list types this class defines.
 */
package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;

public class PlayerRank {
    public static final String TYPE_ASSISTS = "assists";// 助攻排行
    public static final String TYPE_SCORES = "scores";// 射手排行

    /**
     * listType is a plain String; nothing in this class limits it to the two TYPE_ constants.
     */
    @HZHField("list_type")
    private String listType;

    @HZHField("player_id")
    private String playerId;

    @HZHField("player_name")
    private String playerName;

    private String remark;

    /**
     * sessionId and targetId are primitive longs defaulting to 0, while playerId, teamId and
     * userId are Strings that may be null.
     */
    @HZHField("session_id")
    private long sessionId;

    private String tag;

    @HZHField("target_id")
    private long targetId;

    @HZHField("team_badge")
    private String teamBadge;

    @HZHField("team_id")
    private String teamId;

    @HZHField("team_name")
    private String teamName;

    @HZHField("user_id")
    private String userId;

    /**
     * value is a primitive int, so an entry built without it reads as 0.
     */
    private int value;

    public String getListType() {
        return listType;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getRemark() {
        return remark;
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

    public String getUserId() {
        return userId;
    }

    public int getValue() {
        return value;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
