package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.find.SearchTeamAdapter;
import com.pelvovio.presentation.viewmodel.SearchAllObserver;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class SearchTeamFragment extends BaseSearchAllFragment implements SearchAllObserver, XListView.IXListViewListener, ItemClickListener {

    private XListView mListView;
    private SearchTeamAdapter mTeamAdapter = new SearchTeamAdapter(true);

    private void initDisplay() {
        // onResume and setUserVisibleHint both land here, so a search runs only on the first
        // display with a view or after the keyword changed. For example, a stored "fc" against a
        // current "fc" skips the search, while "fcb" reloads.
        if ((mKeyword == null && mListView != null) || !TextUtils.equals(mKeyword, getKeyword())) {
            showLoading();
            loadTeams(true);
        }
    }

    /**
     * reset true discards the paging state so page one is requested; onLoadMore passes false to
     * keep it and fetch further.
     */
    private void loadTeams(boolean reset) {
        if (reset) {
            PageRequestContext requestContext = getRequestContext();
            if (requestContext != null) {
                requestContext.reset();
            }
        }
        // Saved before the empty check so an empty keyword also counts as handled.
        mKeyword = getKeyword();
        if (TextUtils.isEmpty(mKeyword)) {
            onClearResult();
            return;
        }
        getModel().search(getType(), mKeyword);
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
                // Follows updateData, so zero rows turns pull-to-load off whatever the context's
                // has-more flag was.
                boolean emptyTarget = mTeamAdapter == null || mTeamAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, emptyTarget);
                if (emptyTarget) {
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
    public String getType() {
        return "team";
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleItemClick(View v, int position, int extra) {
        Team team = mTeamAdapter.get(position);
        PBNavigator.getInstance().goTeamDetail(getActivity(), team);
    }

    @Override
    protected void onClearResult() {
        mTeamAdapter.removeAll();
        mTeamAdapter.notifyDataSetChanged();
        // Clearing hides the empty panel too, so a missing keyword shows a blank list instead of a
        // "no teams" message.
        showView(R.id.EmptyPanel, false);
        hideLoading();
    }

    @Override
    public void onExecuteFail(int type, Throwable e) {
        switch (type) {
            case TASK_GET_TEAMS:
                // Previous rows remain visible; only the panel, the indicators and the loading
                // view change.
                checkEmpty();
                stopListView();
                hideLoading();
                break;
            default:
                super.onExecuteFail(type, e);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int type, Object... args) {
        if (type == TASK_GET_TEAMS) {
            // View changes are posted to the UI thread; the adapter is rebuilt before checkEmpty
            // counts it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData();
                    checkEmpty();
                    stopListView();
                    hideLoading();
                }
            });
        } else {
            super.onExecuteSuccess(type, args);
        }
    }

    @Override
    public void onLoadMore() {
        loadTeams(false);
    }

    @Override
    public void onRefresh() {
        // Unlike refresh(String), no loading view is shown for a pull.
        loadTeams(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on every resume, in addition to visibility changes, so a keyword changed
        // elsewhere is picked up.
        initDisplay();
    }

    @Override
    public void onStartExecuting(int type) {
        switch (type) {
            case TASK_GET_TEAMS:
                // Skips the base class's start handling for team searches; loading is shown
                // explicitly instead.
                break;
            default:
                super.onStartExecuting(type);
                break;
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mListView = (XListView) findViewById(R.id.ListView);
        // Pull-to-load starts disabled until a response reports more pages.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mTeamAdapter);
        mTeamAdapter.setItemClickListener(this);

        EmptyPanel panel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        panel.setEmptyTips("暂无相关球队");
    }

    @Override
    public void refresh(String text) {
        showLoading();
        loadTeams(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }

    @Override
    protected void updateData() {
        SearchTeamAdapter adapter = mTeamAdapter;
        // The adapter is emptied and refilled from the context's full list, so that list must keep
        // earlier pages for load-more to append rows. With no context, load-more is disabled.
        adapter.removeAll();
        PageRequestContext requestContext = getRequestContext();
        if (requestContext != null) {
            if (requestContext.getList() != null) {
                adapter.add(requestContext.getList());
            }
            mListView.setPullLoadEnableStrictly(requestContext.isHasMore());
        } else {
            mListView.setPullLoadEnableStrictly(false);
        }
        adapter.notifyDataSetChanged();
    }
}
