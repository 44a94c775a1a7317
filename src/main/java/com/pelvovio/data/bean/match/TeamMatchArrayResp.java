/*
 * Holds a page response's TeamMatch array. processResult stores that array through
 * TeamMatchAccess.insertOrReplace, but only when RuntimeContext reports the right database
 * session.
 */
package com.pelvovio.data.bean.match;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.resp.BasePageResp;

public class TeamMatchArrayResp extends BasePageResp {
    TeamMatch[] result;

    @Override
    public TeamMatch[] getResult() {
        return result;
    }

    @Override
    public void processResult(BaseParam param) {
        // When this check fails nothing is stored, and getResult still returns the array.
        if (RuntimeContext.getInstance().isRightDBSession()) {
            TeamMatchAccess.getInstance().insertOrReplace(getResult());
        }
    }

    public void setResult(TeamMatch[] result) {
        this.result = result;
    }
}
