/*
 * Task ids for TeamModel results, plus getCurrentTeam, which TeamModel uses to decide whether a
 * cached list change is announced.
 */
package com.pelvovio.presentation.viewmodel.team;

import com.pelvovio.data.bean.team.Team;
import com.torletor.presentation.viewmodel.ITaskObserver;

public interface TeamObserver extends ITaskObserver {
    public static final int TASK_GET_TEAMS = 1000;
    public static final int TASK_GET_MATCHES = 1001;

    Team getCurrentTeam();
}
