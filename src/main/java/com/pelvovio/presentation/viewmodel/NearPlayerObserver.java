/*
 * This is the task code under which NearPlayerModel reports nearby-user search results.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface NearPlayerObserver extends ITaskObserver {

    int TASK_GET_PLAYER = 100;

}
