/*
 * Task ids for WeiboModel callbacks: id-fetch tasks report an id count, and page tasks report a
 * list plus a last-page flag.
 */
package com.torletor.presentation.viewmodel.find;

public interface WeiboObserver extends BaseWeiboObserver {

    public static final int TASK_GET_IDS = 100;
    public static final int TASK_GET_IDS_TAG = 101;
    public static final int TASK_INIT = 103;
    public static final int TASK_INIT_TAG = 104;
    public static final int TASK_MORE = 105;
    public static final int TASK_REFRESH = 106;
    public static final int TASK_EVENT_DELETE_WEIBO = 107;
}
