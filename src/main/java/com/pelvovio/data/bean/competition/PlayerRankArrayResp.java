package com.pelvovio.data.bean.competition;

import com.torletor.data.bean.http.resp.BasePageResp;

/**
 * Holds one page of PlayerRank entries as an array, read through the overridden getResult and
 * replaced with setResult.
 */
public class PlayerRankArrayResp extends BasePageResp<PlayerRank> {
    private PlayerRank[] result;

    @Override
    public PlayerRank[] getResult() {
        return result;
    }

    public void setResult(PlayerRank[] result) {
        this.result = result;
    }
}
