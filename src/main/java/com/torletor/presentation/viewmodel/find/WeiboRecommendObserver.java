/*
 * Recommendation observer; its callbacks carry TASK_GET_WEIBO as the task id.
 */
package com.torletor.presentation.viewmodel.find;

import com.torletor.presentation.viewmodel.NearbyObserver;

public interface WeiboRecommendObserver extends BaseWeiboObserver, NearbyObserver {
    int TASK_GET_WEIBO = 100;
}
