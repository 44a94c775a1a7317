/*
 * Paged response whose result is an array of Site entries, with getResult narrowed to Site[].
 */
package com.pelvovio.data.bean.place;

import com.torletor.data.bean.http.resp.BasePageResp;

public class SiteArrayResp extends BasePageResp {

    Site[] result;

    @Override
    public Site[] getResult() {
        return result;
    }

    public void setResult(Site[] result) {
        this.result = result;
    }
}
