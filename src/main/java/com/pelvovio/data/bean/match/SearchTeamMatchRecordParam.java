/*
 * Collects optional filters for a team match record search (device, ground, user, team, game,
 * keyword, sort, ids) on top of the paging fields from BasePageParam. deviceId and groundId are
 * boxed so they can be left unset; their getters report an unset value as 0L. The setters take a
 * primitive long, so once a value is set it cannot be cleared back to null.
 */
package com.pelvovio.data.bean.match;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

public class SearchTeamMatchRecordParam extends BasePageParam {
    @HZHField("device_id")
    protected Long deviceId;
    @HZHField("ground_id")
    protected Long groundId;
    @HZHField("user_id")
    protected String userId;
    @HZHField("team_id")
    protected String teamId;
    @HZHField("game_id")
    protected String gameId;
    protected String keyword;
    protected Integer sort;
    protected List<String> ids;

    /**
     * Unboxes to a primitive, returning 0L when the device was never set.
     */
    public long getDeviceId() {
        return deviceId == null ? 0L : deviceId;
    }

    public String getGameId() {
        return gameId;
    }

    public long getGroundId() {
        return groundId == null ? 0L : groundId;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Unlike the team match param, this getter applies no default and returns null when no sort
     * was set.
     */
    public Integer getSort() {
        return sort;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Takes a primitive, so the field can only be set to a number, never back to null.
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGroundId(long groundId) {
        this.groundId = groundId;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints the stored device, ground, user, team, game and ids values; unset fields print as
     * null, not 0.
     */
    @Override
    public String toString() {
        return "SearchMatchRecordParam{" +
                "deviceId=" + deviceId +
                ", groundId=" + groundId +
                ", userId='" + userId + '\'' +
                ", teamId='" + teamId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", ids=" + ids +
                '}';
    }
}
