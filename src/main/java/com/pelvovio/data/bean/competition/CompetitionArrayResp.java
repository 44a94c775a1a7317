/*
 * Holds one page of Competition records as an array, returned through the overridden getResult.
 */
package com.pelvovio.data.bean.competition;

import com.torletor.data.bean.http.resp.BasePageResp;

public class CompetitionArrayResp extends BasePageResp<Competition> {
    private Competition[] result;

    @Override
    public Competition[] getResult() {
        return result;
    }
}
