/*
 * Carries an array of Album results for a paged response; getResult returns whatever setResult
 * last stored, possibly null.
 */
package com.pelvovio.data.bean.team.album;

import com.torletor.data.bean.http.resp.BasePageResp;

public class AlbumArrayResp extends BasePageResp<Album> {

    private Album[] result;

    public void setResult(Album[] result) {
        this.result = result;
    }

    @Override
    public Album[] getResult() {
        return result;
    }

}
