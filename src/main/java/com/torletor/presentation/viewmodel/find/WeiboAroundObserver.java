/*
 * Nearby weibo observer; TASK_GET_WEIBO tags its success and failure callbacks.
 */
package com.torletor.presentation.viewmodel.find;

import com.torletor.presentation.viewmodel.NearbyObserver;

public interface WeiboAroundObserver extends BaseWeiboObserver, NearbyObserver {
    int TASK_GET_WEIBO = 3000;
}
