/*
 * Response for a page of team match records whose result is an array of TeamMatchRecord; after the
 * base processing it also saves that array through the local record access object.
 */
package com.pelvovio.data.bean.match;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamMatchRecordAccess;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.resp.BasePageResp;

public class TeamMatchRecordArrayResp extends BasePageResp {

    TeamMatchRecord[] result;

    @Override
    public TeamMatchRecord[] getResult() {
        return result;
    }


    /**
     * Runs the base processing first, then passes the whole array to
     * TeamMatchRecordAccess.insertOrReplace only when RuntimeContext reports isRightDBSession as
     * true; otherwise nothing is stored.
     */
    @Override
    public void processResult(BaseParam reqObject) {
        super.processResult(reqObject);

        if (RuntimeContext.getInstance().isRightDBSession()) {
            TeamMatchRecordAccess.getInstance().insertOrReplace(getResult());
        }
    }

    public void setResult(TeamMatchRecord[] result) {
        this.result = result;
    }
}
