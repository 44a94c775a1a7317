/*
 * Holds the parameters for joining a match: user, team and match IDs, and a participant kind kept
 * in status. getUserType and setUserType read and write status, and TYPE_TEAM_MEMBER and
 * TYPE_SCATTERED name its values.
 */
package com.pelvovio.data.bean.match;

import com.telnevan.model.utils.HZHField;
import com.dortera.transo.model.HZHData;
import com.torletor.data.bean.http.param.BaseParam;

/**
 * 参加
 *
 */
public class ApplyMatchParam extends BaseParam {

    public static final int TYPE_TEAM_MEMBER = 0;//队员
    public static final int TYPE_SCATTERED = 1;//散客

    @HZHField("user_id")
    private String userId;

    @HZHField("team_id")
    private String teamId;

    @HZHField("game_id")
    private String gameId;

    private int status;

    /**
     * status has no HZHField key, so it is added by hand under "status" to the superclass result;
     * a null result is returned unchanged.
     */
    @Override
    public HZHData getParamData() {
        HZHData data = super.getParamData();
        if (data != null) {
            data.put("status", status);
        }
        return data;
    }

    public String getGameId() {
        return gameId;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return status;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int type) {
        this.status = type;
    }
}
