/*
 * Integer upload states. The two negative codes mark cancellation and failure, and 1 to 3 mark
 * waiting, uploading and finished, in that order.
 */
package com.dortera.transo.upload;

public interface Status {
    /**
     * 取消的
     */
    public static final int CANCELED = -10;
    /**
     * 失败
     */
    public static final int ERROR = -1;
    /**
     * 等待中
     */
    public static final int WAITING = 1;
    /**
     * 上传中
     */
    public static final int UPLOADING = 2;
    /**
     * 结束
     */
    public static final int FINISHED = 3;
}
