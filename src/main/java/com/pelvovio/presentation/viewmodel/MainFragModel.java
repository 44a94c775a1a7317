package com.pelvovio.presentation.viewmodel;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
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
                20008,
                20006,
                20004,
                50000,
                50002,
                50001,
                50004,
                4505,
                4504,
                4503,
                4506,
                1000);
    }


    @Override
    public void destroy() {
        super.destroy();
        AppEventHub.getInstance().unregister(this);
    }

    protected void doGetMatches() {
        mObserver.onStartExecuting(MainFragObserver.TASK_GET_ACTIVITIES);
        TeamArrayResp resp = TeamMatchHelper.getLocalTeam();
        if (resp == null || resp.getCount() <= 0) {
            mObserver.onExecuteSuccess(MainFragObserver.TASK_GET_ACTIVITIES);
        } else {
            List<TeamSchedule> result = new ArrayList<>(resp.getCount());
            for (Team team : resp.getResult()) {
                TeamMatch nextMatch = TeamMatchAccess.getInstance().getLastTeamMatch(team.getId());
                result.add(new TeamSchedule(team, nextMatch));
            }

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
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                doGetMatches();
            }
        });
    }


    public void getSummary() {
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

            case 1000:
                User user = EventUtils.resolveUserFromEvent(event);
                if (user != null) {
                    mObserver.onUserInfoChanged();
                }
                break;

            case 20006:
                mObserver.onMatchUpdate();
            case 20004:
                mObserver.onTeamUpdate();

            case 4503:
            case 4504:
            case 4505:
            case 4506:
            case 50000:
            case 50001:
            case 50002:
            case 50004:

                getMatches();
                break;

            case 20008:

                mObserver.onMatchRecordUpdate();

                break;
        }
        return 0;
    }
}
