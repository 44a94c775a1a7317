/*
 * Lists a team's matches page by page in a pull-to-refresh list and opens a match's detail when a
 * row is tapped. The model is created once the list view exists and the fragment resumes or
 * becomes visible. It keeps a paging context per team id: refresh and pull-down reset that
 * context, and load-more continues it. Success and failure both re-render the list from a paging
 * context and then stop the list's refresh and load-more indicators.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.MatchAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamModel;
import com.pelvovio.presentation.viewmodel.team.TeamObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.Map;

/**
 * 球队的比赛列表
 */
public class TeamScheduleListFragment extends BaseTeamScheduleFragment implements TeamObserver, ItemClickListener, XListView.IXListViewListener {

    TeamModel mModel;

    private XListView mMatchListView;

    private MatchAdapter mMatchAdapter = new MatchAdapter();

    /**
     * Holds only the id set in setTeamId, and is what getCurrentTeam reports.
     */
    private Team mTeam;

    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty;

                if (mMatchAdapter == null) {
                    empty = true;
                } else {
                    empty = mMatchAdapter.getCount() == 0;
                }

                showView(R.id.EmptyPanel, empty);
            }
        });
    }

    @Override
    public Team getCurrentTeam() {
        return mTeam;
    }

    private void initData() {
        // Runs once. It needs the list view from onViewCreated, and a non-null model makes later
        // resumes and visibility hints skip.
        if (mModel == null && mMatchListView != null) {
            mModel = new TeamModel(this);
            loadMatches(false);
        }
    }

    private void loadMatches(boolean reset) {

        if (mModel == null) {
            return;
        }

        if (reset) {
            // The reset comes before the request, so the request starts again from the first page
            // instead of fetching the next one.
            mModel.getMatchRequestContext(mTeamId).reset();
        }

        mModel.getMatchesByTeam(mTeamId);
    }

    private void refreshMatches(PageRequestContext<TeamMatch> context) {
        MatchAdapter adapter = mMatchAdapter;
        // The adapter is rebuilt from the whole context each time, rather than having one page
        // appended.
        adapter.removeAll();

        adapter.setId(context.Id);

        // Rows and the team map are set only when the context's offset is above zero. Otherwise
        // the list stays empty.
        if (context.getOffset() > 0) {
            adapter.add(context.getList());
            adapter.setTeamMap((Map) context.getTag());
        }

        adapter.notifyDataSetChanged();

        // Load-more is enabled only while the context reports more pages.
        if (context.isHasMore()) {
            mMatchListView.setPullLoadEnableStrictly(true);
        } else {
            mMatchListView.setPullLoadEnableStrictly(false);
        }

        checkEmpty();
    }

    private void stopMatchList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMatchListView.stopRefresh();
                mMatchListView.stopLoadMore();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_schedule_list;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void handleItemClick(View v, int p, int id) {
        PBNavigator.getInstance().goMatchDetail(getContext(), mMatchAdapter.get(p));
    }

    @Override
    public void onExecuteFail(int taskId, Throwable e) {
        switch (taskId) {
            // 比赛列表
            case TASK_GET_MATCHES:
                // On failure the list is redrawn from the model's current context, so rows already
                // loaded stay visible.
                refreshMatches(mModel.getMatchRequestContext(mTeamId));
                stopMatchList();
                break;
            default:
                super.onExecuteFail(taskId, e);
        }
    }

    @Override
    public void onExecuteSuccess(int taskId, Object... args) {
        switch (taskId) {

            // 比赛列表
            case TASK_GET_MATCHES:
                refreshMatches((PageRequestContext<TeamMatch>) args[0]);
                stopMatchList();
                break;
            default:
                super.onExecuteSuccess(taskId, args);
        }
    }


    @Override
    public void onLoadMore() {
        loadMatches(false);
    }

    @Override
    public void onRefresh() {
        loadMatches(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMatchListView = (XListView) findViewById(R.id.ListView);

        mMatchAdapter.setItemClickListener(this);

        mMatchListView.setAdapter(mMatchAdapter);
        // Load-more stays off until the first result reports more pages.
        mMatchListView.setPullLoadEnable(false);

        mMatchListView.setXListViewListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();

        loadMatches(true);
    }

    @Override
    public void setTeamId(String teamId) {
        super.setTeamId(teamId);

        // A fresh Team carrying only the id is made each time the id is set.
        mTeam = new Team();
        mTeam.setId(teamId);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            initData();
        }
    }


}
