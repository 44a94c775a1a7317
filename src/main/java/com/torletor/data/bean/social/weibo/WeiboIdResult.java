/*
 * Response wrapper holding an array of long ids, which stays null until setResult is called.
 */
package com.torletor.data.bean.social.weibo;

public class WeiboIdResult {
    private long[] result;

    public long[] getResult() {
        return result;
    }

    public void setResult(long[] result) {
        this.result = result;
    }
}
