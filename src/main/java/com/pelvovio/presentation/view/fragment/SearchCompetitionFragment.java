/*
 * Shows competition search results for the keyword held by the enclosing search screen, in a
 * pull-to-refresh list. Becoming visible or being refreshed calls loadCompetitions, which resets
 * paging when asked, records the keyword in mKeyword and asks the model to search under the
 * "competition" type. An empty keyword clears the list instead of searching. Results arrive
 * through onExecuteSuccess for TASK_GET_COMPETITIONS, which on the UI thread rebuilds the adapter
 * from the shared PageRequestContext, toggles the empty panel and stops the list's refresh and
 * load-more indicators. Failures run the same cleanup but leave the data alone.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.pelvovio.presentation.viewmodel.SearchAllObserver;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class SearchCompetitionFragment extends BaseSearchAllFragment implements SearchAllObserver, XListView.IXListViewListener, ItemClickListener {

    private XListView mListView;
    private CompetitionAdapter mAdapter = new CompetitionAdapter();

    private void initDisplay() {
        // Reloads on the first display after the view exists, while mKeyword is still null, or
        // when the screen's keyword differs from the last one searched. For example, last search
        // "abc" and current keyword "abc" does nothing, while "abd" shows loading and starts again
        // from the first page.
        if ((mKeyword == null && mListView != null) || !TextUtils.equals(mKeyword, getKeyword())) {
            showLoading();
            loadCompetitions(true);
        }
    }

    /**
     * With reset true, the request context's paging is cleared so the search starts over; with
     * false, paging is kept so onLoadMore continues from the current state.
     */
    private void loadCompetitions(boolean reset) {
        if (reset) {
            PageRequestContext requestContext = getRequestContext();
            if (requestContext != null) {
                requestContext.reset();
            }
        }
        // Stored before the empty check, so initDisplay treats this keyword as handled even when
        // it was empty.
        mKeyword = getKeyword();
        if (TextUtils.isEmpty(mKeyword)) {
            onClearResult();
            return;
        }
        // The result comes back asynchronously through onExecuteSuccess or onExecuteFail.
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
                // Runs after updateData on success, so an empty adapter overrides the has-more
                // flag that updateData set and turns pull-to-load off.
                boolean emptyTarget = mAdapter == null || mAdapter.getCount() == 0;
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
        return "competition";
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleItemClick(View v, int position, int extra) {
        Session session = mAdapter.get(position);
        PBNavigator.getInstance().goCompetitionDetail(getActivity(), session);
    }

    @Override
    protected void onClearResult() {
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        // The empty panel is hidden rather than shown, so a missing keyword gives a blank list and
        // not a "no results" message.
        showView(R.id.EmptyPanel, false);
        hideLoading();
    }

    @Override
    public void onExecuteFail(int type, Throwable e) {
        switch (type) {
            case TASK_GET_COMPETITIONS:
                // Rows already shown are kept; only the empty panel, the list indicators and the
                // loading view change.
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
        if (type == TASK_GET_COMPETITIONS) {
            // The adapter and list changes run on the UI thread, in this order so that checkEmpty
            // counts the rebuilt adapter.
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
        loadCompetitions(false);
    }

    @Override
    public void onRefresh() {
        loadCompetitions(true);
    }

    @Override
    public void onStartExecuting(int type) {
        switch (type) {
            case TASK_GET_COMPETITIONS:
                // The base class's start handling is skipped for this task; loading is shown
                // explicitly by initDisplay and refresh instead.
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
        // Load-more starts off and is switched on only by updateData once a response reports more
        // pages.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);

        EmptyPanel panel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        panel.setEmptyTips("暂无相关赛事");
    }

    @Override
    public void refresh(String text) {
        showLoading();
        loadCompetitions(true);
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
        CompetitionAdapter adapter = mAdapter;
        // The adapter is emptied and refilled from the request context's whole list, so that list
        // must hold every row to show, not just the newest page.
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
