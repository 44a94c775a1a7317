/*
 * Holds a single game id string with the @HZHField name game_id, on top of BaseParam.
 */
package com.pelvovio.data.bean.match;

import com.pelvovio.data.http.HttpKeys;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class GetMatchStatsParam extends BaseParam implements HttpKeys {

    @HZHField("game_id")
    private String gameId;

    public GetMatchStatsParam() {
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

}
