/*
 * Task ids reported by TeamBillAccountModel for the account query and bill list.
 */
package com.pelvovio.presentation.viewmodel.team;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface TeamBillAccountObserver extends ITaskObserver {
    public static final int TASK_GET_ACCOUNT = 100;
    public static final int TASK_GET_BILLS = 101;
}
