/*
 * Task ids that ChoiceModel uses for user picks and weibo picks.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface ChoiceObserver extends ITaskObserver {
    int TASK_GET_USER = 100;
    int TASK_GET_WEIBO = 101;
}
