package com.torletor.data.qiniu;

/**
 * Upload tokens come from the setting "qiniuToken" (assets/config.hzh); none is made here. Null
 * when it is not set, and the upload then fails.
 */
public class QiNiuToken {
    public static String getToken(String bucket) {
        return QiNiuHelper.getSetting("qiniuToken", null);
    }

    /**
     * A token for one key of the bucket (to overwrite it).
     */
    public static String getToken(String bucket, String key) {
        return getToken(bucket);
    }
}
