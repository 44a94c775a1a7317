/*
 * Callbacks used by MainFragModel: task codes for summary and activity results, plus change hooks
 * for matches, teams, records and user info.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.ITaskObserver;

public interface MainFragObserver extends ITaskObserver {

    int TASK_GET_SUMMARY = 100;
    int TASK_GET_ACTIVITIES = 101;

    void onMatchUpdate();

    void onTeamUpdate();

    void onMatchRecordUpdate();

    void onUserInfoChanged();
}
