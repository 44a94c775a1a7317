/*
 * Task id that ChoiceBannerModel uses for its featured-item requests.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface ChoiceBannerObserver extends ITaskObserver {
    int TASK_GET_CHOICE = 1000;
}
