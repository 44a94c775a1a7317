/*
 * Backs the main fragment. It lists the locally cached teams, each with its latest match, fetches
 * a match summary for the current user from the server, and turns app-wide events into observer
 * callbacks. The constructor registers for team, match, activity, group and user-info events on
 * AppEventHub, and destroy unregisters them. Every group and activity event leads to getMatches,
 * which rebuilds the team list through doGetMatches.
 */
package com.pelvovio.presentation.viewmodel;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.viewmodel.team.TeamSchedule;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.EventUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainFragModel extends BaseViewModel<MainFragObserver> implements EventHandler {


    public MainFragModel(MainFragObserver observer) {
        super(observer);
        AppEventHub.getInstance().register(this,
                PBEvent.TYPE_GLOBAL_REFRESH_PERSONAL_MATCH_SUCCESS,
                PBEvent.TYPE_GLOBAL_REFRESH_MATCH_SUCCESS,
                PBEvent.TYPE_GLOBAL_REFRESH_TEAM_SUCCESS,
                PBEvent.ACTIVITY_CREATED,
                PBEvent.ACTIVITY_CANCELED,
                PBEvent.ACTIVITY_FINISHED,
                PBEvent.ACTIVITY_INFO_CHANGED,
                AppEvent.GROUP_CREATED,
                AppEvent.GROUP_INFO_CHANGED,
                AppEvent.GROUP_EXIT,
                AppEvent.GROUP_DISMISSED,
                AppEvent.TYPE_USER_INFO_CHANGED);
    }


    @Override
    public void destroy() {
        super.destroy();
        AppEventHub.getInstance().unregister(this);
    }

    /**
     * Reads only local data. TeamMatchHelper supplies the cached teams, and each team is paired
     * with its last match from TeamMatchAccess in a TeamSchedule.
     */
    protected void doGetMatches() {
        mObserver.onStartExecuting(MainFragObserver.TASK_GET_ACTIVITIES);
        TeamArrayResp resp = TeamMatchHelper.getLocalTeam();
        // With no cached teams the task succeeds with no payload rather than an empty list, so the
        // observer has to handle both forms.
        if (resp == null || resp.getCount() <= 0) {
            mObserver.onExecuteSuccess(MainFragObserver.TASK_GET_ACTIVITIES);
        } else {
            List<TeamSchedule> result = new ArrayList<>(resp.getCount());
            for (Team team : resp.getResult()) {
                TeamMatch nextMatch = TeamMatchAccess.getInstance().getLastTeamMatch(team.getId());
                result.add(new TeamSchedule(team, nextMatch));
            }

            // Sorts teams by create time, oldest first. For example, teams created at 300, 100 and
            // 200 end up in the order 100, 200, 300. Equal times compare as 0, and
            // Collections.sort is stable, so such teams keep the order they were added in.
            if(result.size() > 1) {
                Collections.sort(result,new Comparator<TeamSchedule>() {
                    @Override
                    public int compare(TeamSchedule lhs, TeamSchedule rhs) {
                        return lhs.Team.getCreateTime() < rhs.Team.getCreateTime() ? -1
                                : (lhs.Team.getCreateTime() == rhs.Team.getCreateTime() ? 0 : 1);
                    }
                });
            }
            mObserver.onExecuteSuccess(MainFragObserver.TASK_GET_ACTIVITIES, result);
        }
    }

    public void getMatches() {
        // The list is built inside a Runnable handed to ThreadExecutor's executeOnUI, not on the
        // calling thread.
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                doGetMatches();
            }
        });
    }


    public void getSummary() {
        // The start signal goes out before the request. Success carries the MatchSummary and
        // failure carries the Throwable, both under TASK_GET_SUMMARY.
        mObserver.onStartExecuting(MainFragObserver.TASK_GET_SUMMARY);
        PBHttpGate.getInstance().getSummaryInfo(SocialContext.getInstance().getCurrentUserId(), new ICallback<MatchSummary>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(MainFragObserver.TASK_GET_SUMMARY, throwable);
            }

            @Override
            public void onSuccess(MatchSummary matchSummary) {
                mObserver.onExecuteSuccess(MainFragObserver.TASK_GET_SUMMARY, matchSummary);
            }
        });
    }


    @Override
    public int handle(Event event) {
        switch (event.Type) {

            case AppEvent.TYPE_USER_INFO_CHANGED:
                // Only a user that EventUtils can resolve from the event triggers
                // onUserInfoChanged.
                User user = EventUtils.resolveUserFromEvent(event);
                if (user != null) {
                    mObserver.onUserInfoChanged();
                }
                break;

            case PBEvent.TYPE_GLOBAL_REFRESH_MATCH_SUCCESS:
                mObserver.onMatchUpdate();
            case PBEvent.TYPE_GLOBAL_REFRESH_TEAM_SUCCESS:
                mObserver.onTeamUpdate();

            case AppEvent.GROUP_EXIT:
            case AppEvent.GROUP_INFO_CHANGED:
            case AppEvent.GROUP_CREATED:
            case AppEvent.GROUP_DISMISSED:
            case PBEvent.ACTIVITY_CREATED:
            case PBEvent.ACTIVITY_FINISHED:
            case PBEvent.ACTIVITY_CANCELED:
            case PBEvent.ACTIVITY_INFO_CHANGED:

                getMatches();
                break;

            case PBEvent.TYPE_GLOBAL_REFRESH_PERSONAL_MATCH_SUCCESS:

                mObserver.onMatchRecordUpdate();

                break;
        }
        // Every event returns 0, whatever its type.
        return 0;
    }
}
