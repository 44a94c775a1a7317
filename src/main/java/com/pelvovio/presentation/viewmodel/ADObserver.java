/*
 * Task id that ADModel uses when it reports advert list results.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface ADObserver extends ITaskObserver {

    int TASK_GET_ADVERT = 1000;

}
