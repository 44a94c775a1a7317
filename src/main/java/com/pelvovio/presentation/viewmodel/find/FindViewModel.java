/*
 * Backs a discovery screen with team searches and member rankings fetched through PBHttpGate, each
 * reported to one observer tagged by a task id. Nothing is stored between calls, and each response
 * is turned into a list and passed straight on. Team search always reports TASK_RECOMMEND_TEAM,
 * while ranking requests report under whatever task id the caller supplies, such as
 * TASK_MEMBER_RANK_COUNT or TASK_MEMBER_RANK_RUN, which lets the observer keep two ranking lists
 * apart. A null or empty result array becomes a success callback with no data.
 */
package com.pelvovio.presentation.viewmodel.find;

import com.pelvovio.data.bean.others.GetPlayerRankParam;
import com.pelvovio.data.bean.others.MemberRankingArrayResp;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindViewModel implements IViewModel {

    protected FindObserver mObserver;

    public FindViewModel(FindObserver observer) {
        this.mObserver = observer;
    }

    @Override
    public void start() {

    }
    @Override
    public void stop() {

    }
    @Override
    public void pause() {

    }
    @Override
    public void resume() {

    }
    @Override
    public void destroy() {

    }

    /**
     * Reports under TASK_RECOMMEND_TEAM on both success and failure, whatever keyword the
     * parameter carries.
     */
    public void getTeamsByKeyword(SearchTeamParam param) {
        PBHttpGate.getInstance().searchTeam(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(FindObserver.TASK_RECOMMEND_TEAM, t);
            }
            @Override
            public void onSuccess(TeamArrayResp resp) {
                if (resp.getResult() != null && resp.getResult().length > 0) {
                    // A fresh ArrayList per response, so the observer gets a list it can grow,
                    // unlike the fixed-size Arrays.asList view used for rankings.
                    List<Team> teamList = new ArrayList<>();
                    for (Team t : resp.getResult()) {
                        teamList.add(t);
                    }
                    mObserver.onExecuteSuccess(FindObserver.TASK_RECOMMEND_TEAM, teamList, resp.getCount(), resp.getTotal());
                } else {
                    mObserver.onExecuteSuccess(FindObserver.TASK_RECOMMEND_TEAM);
                }
            }
        });
    }

    public void getRecommendPlayer() {
        // Makes no request and reports success at once with no data.
        mObserver.onExecuteSuccess(FindObserver.TASK_RECOMMEND_PLAYER);
    }

    /**
     * The given task id is echoed back on both success and failure, so the caller decides which
     * ranking this response belongs to.
     */
    public void getRankingMember(GetPlayerRankParam param, final int task) {
        PBHttpGate.getInstance().getPlayerRanking(param, new ICallback<MemberRankingArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(task,t);
            }
            @Override
            public void onSuccess(MemberRankingArrayResp resp) {
                if (resp.getResult() != null && resp.getResult().length > 0) {
                    // Arrays.asList gives a fixed-size view backed by the response array, so add
                    // or remove on it throws.
                    mObserver.onExecuteSuccess(task, Arrays.asList(resp.getResult()) , resp.getCount(), resp.getTotal());
                    return;
                }
                mObserver.onExecuteSuccess(task);
            }
        });
    }

    public interface FindObserver extends ITaskObserver {
        public final static int TASK_RECOMMEND_TEAM = 1101;
        public final static int TASK_RECOMMEND_PLAYER = 1102;
        public final static int TASK_MEMBER_RANK_COUNT = 1103;
        public final static int TASK_MEMBER_RANK_RUN = 1104;
    }

}
