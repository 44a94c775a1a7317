/*
 * Carries an array of TeamBadge results; it adds no processResult step, so getResult returns
 * whatever setResult last stored.
 */
package com.pelvovio.data.bean.team;

import com.torletor.data.bean.http.resp.BasePageResp;

public class TeamBadgeArrayResp extends BasePageResp<TeamBadge> {

    private TeamBadge[] result;

    public void setResult(TeamBadge[] result) {
        this.result = result;
    }

    @Override
    public TeamBadge[] getResult() {
        return result;
    }

}
