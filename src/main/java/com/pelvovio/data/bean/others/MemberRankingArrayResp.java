/*
 * Paged response whose result is an array of MemberRankingInfo entries, one per ranked member.
 */
package com.pelvovio.data.bean.others;

import com.torletor.data.bean.http.resp.BasePageResp;

public class MemberRankingArrayResp extends BasePageResp {

    private MemberRankingInfo[] result;

    /**
     * Narrows the inherited return type to MemberRankingInfo[].
     */
    @Override
    public MemberRankingInfo[] getResult() {
        return result;
    }

    public void setResult(MemberRankingInfo[] result) {
        this.result = result;
    }
}
