/*
 * Plain holder pairing a TeamMatchArrayResp with a map from String keys to Team objects; setters
 * store the given references, and getters return them unchanged, or null until set.
 */
package com.pelvovio.data.bean.match;

import com.pelvovio.data.bean.team.Team;

import java.util.Map;

public class TeamMatchResult {
    private TeamMatchArrayResp TeamMatchDetailInfoResp;
    private Map<String, Team> teamMap;

    public Map<String, Team> getTeamMap() {
        return teamMap;
    }

    public TeamMatchArrayResp getTeamMatchDetailInfoResp() {
        return TeamMatchDetailInfoResp;
    }

    public void setTeamMap(Map<String, Team> teamMap) {
        this.teamMap = teamMap;
    }

    public void setTeamMatchDetailInfoResp(TeamMatchArrayResp TeamMatchDetailInfoResp) {
        this.TeamMatchDetailInfoResp = TeamMatchDetailInfoResp;
    }
}
