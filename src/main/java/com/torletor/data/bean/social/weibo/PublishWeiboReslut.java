/*
 * Holds the reply to a publish request: an int result code and the new weibo's id, both 0 until
 * set.
 */
package com.torletor.data.bean.social.weibo;

public class PublishWeiboReslut {

    private int Result;

    private long weiboId;

    public int getResult() {
        return Result;
    }

    public long getWeiboId() {
        return weiboId;
    }

    public void setResult(int result) {
        Result = result;
    }

    public void setWeiboId(long weiboId) {
        this.weiboId = weiboId;
    }

    /**
     * Prints weiboId inside single quotes even though the value is a long.
     */
    @Override
    public String toString() {
        return "PublishWeiboReslut{" +
                "Result=" + Result +
                ", weiboId='" + weiboId + '\'' +
                '}';
    }
}
