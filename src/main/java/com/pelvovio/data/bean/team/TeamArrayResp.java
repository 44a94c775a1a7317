package com.pelvovio.data.bean.team;

import android.text.TextUtils;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.resp.BasePageResp;

public class TeamArrayResp extends BasePageResp<Team> {

    private Team[] result;

    @Override
    public Team[] getResult() {
        return result;
    }

    /**
     * Teams are stored locally only while the open database is the current user's. The teams
     * found by user for the current user are also kept as "my teams".
     */
    @Override
    public void processResult(BaseParam param) {
        super.processResult(param);

        if (RuntimeContext.getInstance().isRightDBSession()) {
            TeamAccess.getInstance().insertOrReplace(getResult());
            if (param instanceof SearchTeamParam && PBHttpGate.METHOD_QUERY_TEAM_BY_USER.equals(param.getSubEvent())
                    && TextUtils.equals(((SearchTeamParam) param).getUserId(), SocialContext.getInstance().getCurrentUserId())) {
                TeamMatchHelper.saveMyTeamIds(getResult());
            }
        }
    }

    public void setResult(Team[] result) {
        this.result = result;
    }

}
