/*
 * Holds a page of team standing rows and can reduce them to one row per team id.
 */
package com.pelvovio.data.bean.competition;

import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamRankArrayResp extends BasePageResp<TeamRank> {

    TeamRank[] result;

    @Override
    public TeamRank[] getResult() {
        return result;
    }

    /**
     * Keeps the first row for each teamId, e.g. ids a, b, a yield two rows with the first a;
     * HashMap order leaves the list order unspecified. A null or empty result gives an immutable
     * empty list.
     */
    public List<TeamRank> getUniqueTeams() {
        if (result != null && result.length > 0) {
            Map<String, TeamRank> map = new HashMap<>();
            for (TeamRank teamRank : result) {
                if (!map.containsKey(teamRank.getTeamId())) {
                    map.put(teamRank.getTeamId(), teamRank);
                }
            }

            return new ArrayList<>(map.values());
        } else {
            return Collections.emptyList();
        }
    }

    public void setResult(TeamRank[] result) {
        this.result = result;
    }
}
