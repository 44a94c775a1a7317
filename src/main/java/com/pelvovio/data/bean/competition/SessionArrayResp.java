/*
 * Holds a page of Session results, readable only through getResult, with no setter.
 */
package com.pelvovio.data.bean.competition;

import com.torletor.data.bean.http.resp.BasePageResp;

public class SessionArrayResp extends BasePageResp<Session> {

    private Session[] result;

    @Override
    public Session[] getResult() {
        return result;
    }
}
