/*
 * Shows a pull-to-refresh list of nearby teams and opens a team's detail page when a row is
 * tapped. The view model is created once the list view exists and the fragment is either resumed
 * or made visible, and creating it starts the first search. Refresh and load-more both send a
 * nearby search for scope "team" with the current city code and location. On success the adapter
 * is rebuilt from the view model's paging context, which also decides whether load-more stays
 * enabled. After both success and failure, the empty panel is updated and the list's spinners are
 * stopped on the UI thread.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.find.SearchTeamAdapter;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.NearbyModel;
import com.torletor.presentation.viewmodel.NearbyObserver;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class NearTeamFragment extends FragmentBase implements NearbyObserver, XListView.IXListViewListener, ItemClickListener {

    /**
     * Positions passed to handleItemClick index into this adapter, which the list view also
     * displays.
     */
    private SearchTeamAdapter mTeamAdapter = new SearchTeamAdapter(true);
    private NearbyModel<Team, NearbyObserver> mViewModel;
    private XListView mListView;

    private void initDisplay() {
        // Runs at most once. onResume and setUserVisibleHint can both call it, and the null check
        // on the model prevents a second initial search. The list-view check waits until
        // onViewCreated has run.
        if (mViewModel == null && mListView != null) {
            mViewModel = new NearbyModel<Team, NearbyObserver>(this);
            loadTeams(true);
        }
    }

    private void loadTeams(boolean isRefresh) {
        // With no model there is nothing to request, so any running refresh or load-more animation
        // is stopped instead.
        if (mViewModel == null) {
            stopListView();
            return;
        }

        // A refresh resets the paging context so the search starts from the first page. A
        // load-more keeps it so the following page is requested.
        if (isRefresh) {
            PageRequestContext<Team> context = mViewModel.getRequestContext();
            if (context != null) {
                context.reset();
            }
        }

        SearchNearbyParam param = new SearchNearbyParam();
        param.setScope("team");

        FullRegion region = RuntimeContext.getInstance().getRegion();
        // With no region the area code is sent as null, and the search carries only the
        // coordinates.
        String areaCode = null;
        if (region != null) {
            areaCode = region.cityCode;
        }
        param.setAreaCode(areaCode);
        param.setLongLat(ConvertUtil.getNearByLongLat());
        mViewModel.searchNearby(param, TeamArrayResp.class);
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list also disables pull-to-load-more, because there is nothing to page
                // after.
                boolean isEmpty = mTeamAdapter == null || mTeamAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
                if (isEmpty) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_near_player;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void handleItemClick(View view, int i, int containerId) {
        // The row index is used directly as the adapter position.
        Team team = mTeamAdapter.get(i);
        PBNavigator.getInstance().goTeamDetail(getActivity(), team);
    }

    @Override
    public void onExecuteFail(int event, Throwable error) {
        switch (event) {
            // nearby search
            case TASK_SEARCH_NEARBY:
                // After a failed search the earlier rows stay in place; only the empty panel and
                // the spinners change.
                checkEmpty();
                stopListView();
                break;

            default:
                super.onExecuteFail(event, error);
        }
    }

    @Override
    public void onExecuteSuccess(int event, Object... resultOfSuccess) {
        switch (event) {
            // nearby search
            case TASK_SEARCH_NEARBY: {
                // The adapter is cleared and refilled from the context's list. After a load-more
                // it therefore shows exactly what that list holds, not the old rows with new ones
                // appended.
                mTeamAdapter.removeAll();
                PageRequestContext<Team> context = mViewModel.getRequestContext();
                if (context != null) {
                    if (context.getList() != null) {
                        mTeamAdapter.add(context.getList());
                    }
                    // Load-more stays enabled only while the context reports more pages.
                    mListView.setPullLoadEnableStrictly(context.isHasMore());
                } else {
                    mListView.setPullLoadEnableStrictly(false);
                }
                mTeamAdapter.notifyDataSetChanged();

                checkEmpty();
                stopListView();
            }
            break;

            default:
                super.onExecuteSuccess(event, resultOfSuccess);
        }
    }

    @Override
    public void onLoadMore() {
        loadTeams(false);
    }

    @Override
    public void onRefresh() {
        loadTeams(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initDisplay();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) findViewById(R.id.ListView);
        // Load-more starts disabled until a search result reports further pages. Loading itself
        // waits for onResume or for the fragment to become visible.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mTeamAdapter);

        mTeamAdapter.setItemClickListener(this);
        EmptyPanel panel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        panel.setEmptyTips(R.string.Tips_NoNearTeam);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }
}
