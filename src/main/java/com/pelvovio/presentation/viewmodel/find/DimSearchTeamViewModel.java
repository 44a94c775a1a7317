/*
 * Runs a team search through the shared HTTP gate and keeps the returned teams in one list that
 * grows across calls, so successive pages append while a call with the flag set starts the list
 * over. Results reach the observer under TASK_DIM_SEARCH, and a missing or empty result array is
 * reported as success with no data and leaves the list unchanged. getTeamDetailAct reads the same
 * list, so an index from the view must match the list as last reported.
 */
package com.pelvovio.presentation.viewmodel.find;

import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.List;

public class DimSearchTeamViewModel implements IViewModel {

    private DimSearchTeamObserver mObserver;
    /**
     * The same list object, not a copy, is passed to the observer on every non-empty success, so
     * later appends and clears change what the observer already holds.
     */
    private List<Team> mTeamDetailInfos;

    public DimSearchTeamViewModel(DimSearchTeamObserver observer) {
        this.mObserver = observer;
        this.mTeamDetailInfos = new ArrayList<Team>();
    }

    @Override
    public void start() {
    }

    // search teams; when the flag is set, previous results are replaced
    public void dimSearchTeam(SearchTeamParam param, final boolean isSearchCurentLoc) {
        PBHttpGate.getInstance().searchTeam(param, new ICallback<TeamArrayResp>() {

            @Override
            public void onFail(Throwable error) {
                mObserver.onExecuteFail(DimSearchTeamObserver.TASK_DIM_SEARCH, error);
            }

            @Override
            public void onSuccess(TeamArrayResp resp) {
                // Checked before the clear, so an empty response with the flag set keeps the
                // previous results instead of wiping them.
                if (resp.getResult() == null || resp.getResult().length <= 0) {
                    mObserver.onExecuteSuccess(DimSearchTeamObserver.TASK_DIM_SEARCH);
                    return;
                }
                // Example: a first call returns 10 teams and an unflagged second call 10 more, so
                // the list holds 20; a flagged call returning 5 then leaves 5.
                if (isSearchCurentLoc) {
                    mTeamDetailInfos.clear();
                }
                for (Team team : resp.getResult()) {
                    mTeamDetailInfos.add(team);
                }

                mObserver.onExecuteSuccess(DimSearchTeamObserver.TASK_DIM_SEARCH, mTeamDetailInfos,
                        resp.getCount(), resp.getTotal(), true);

            }
        });
    }

    // click item , start team detail
    public void getTeamDetailAct(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside the list as it stands
        // now.
        PBNavigator.getInstance().goTeamDetail(mObserver.getViewContext(), mTeamDetailInfos.get(index));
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

    public interface DimSearchTeamObserver extends ITaskObserver {
        public static final int TASK_DIM_SEARCH = 1201;
    }

}
