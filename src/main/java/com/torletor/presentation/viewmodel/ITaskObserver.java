/*
 * Callbacks through which view models report a task's start, its success with any number of result
 * values, or its failure, each tagged with an int task id; ids 1 to 3 are defined here.
 */
package com.torletor.presentation.viewmodel;

public interface ITaskObserver extends BaseObserver {
    int TASK_LOGIN = 1;
    int TASK_LOGOUT = 2;
    int TASK_KICK_OUT = 3;

    void onExecuteFail(int taskId, Throwable cause);

    void onExecuteSuccess(int taskId, Object... resultData);

    void onStartExecuting(int taskId);
}
