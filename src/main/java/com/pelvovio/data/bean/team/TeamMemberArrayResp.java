/*
 * Response holding an array of TeamMember results; after the base processing, it writes them into
 * the local member table through TeamMemberAccess.
 */
package com.pelvovio.data.bean.team;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.resp.BasePageResp;

public class TeamMemberArrayResp extends BasePageResp<TeamMember> {

    private TeamMember[] result;

    @Override
    public TeamMember[] getResult() {
        return result;
    }

    /**
     * Members are stored locally only while the open database is the current user's.
     */
    @Override
    public void processResult(BaseParam param) {
        // Runs the base processing before the local write, so the write sees the result as the
        // base class left it.
        super.processResult(param);

        if (RuntimeContext.getInstance().isRightDBSession()) {
            TeamMemberAccess.getInstance().insertOrReplace(getResult());
        }
    }

    public void setResult(TeamMember[] result) {
        this.result = result;
    }

}
