/*
 * Page response whose result is an array of Notice, kept as given and returned by getResult
 * without processing.
 */
package com.pelvovio.data.bean.notice;

import com.torletor.data.bean.http.resp.BasePageResp;

public class NoticeArrayResp extends BasePageResp {

    Notice[] result;

    @Override
    public Notice[] getResult() {
        return result;
    }

    public void setResult(Notice[] result) {
        this.result = result;
    }
}
