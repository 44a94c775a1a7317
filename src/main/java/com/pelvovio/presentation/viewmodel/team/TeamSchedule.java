/*
 * Holds one team together with a match for schedule display; the match may be null.
 */
package com.pelvovio.presentation.viewmodel.team;

import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;

public class TeamSchedule {
    public Team Team;
    public TeamMatch Activity;

    /**
     * Leaves Activity null when only the team is known.
     */
    public TeamSchedule(Team team) {
        Team = team;
    }




    public TeamSchedule(Team team, TeamMatch activity) {
        Team = team;
        Activity = activity;
    }


}
