/*
 * Paged response carrying an array of Weibo posts, returned through a getResult override typed as
 * Weibo[].
 */
package com.torletor.data.bean.social.weibo;

import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.Arrays;

public class WeiBoArrayResp extends BasePageResp {
    private Weibo[] result;

    @Override
    public Weibo[] getResult() {
        return result;
    }

    public void setResult(Weibo[] result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "WeiBoDetailArray{" +
                "result=" + Arrays.toString(result) +
                '}';
    }
}
