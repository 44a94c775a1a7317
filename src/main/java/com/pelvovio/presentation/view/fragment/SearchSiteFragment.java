package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.SearchGroundAdapter;
import com.pelvovio.presentation.viewmodel.SearchAllObserver;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.pulltorefresh.XListView;

public class SearchSiteFragment extends BaseSearchAllFragment implements SearchAllObserver, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mListView;
    private SearchGroundAdapter mAdapter = new SearchGroundAdapter();

    private void initDisplay() {
        // Called from both onResume and visibility changes, so this guard stops repeat searches.
        // It reloads only on the first display with a view, or when the keyword differs from
        // mKeyword. For example, "park" stored against "park" current skips the search.
        if ((mKeyword == null && mListView != null) || !TextUtils.equals(mKeyword, getKeyword())) {
            showLoading();
            loadSites(true);
        }
    }

    /**
     * reset true clears paging so results start from page one; onLoadMore passes false to continue
     * the current paging.
     */
    private void loadSites(boolean reset) {
        if (reset) {
            PageRequestContext requestContext = getRequestContext();
            if (requestContext != null) {
                requestContext.reset();
            }
        }
        // Kept even when empty so that later initDisplay calls see no change.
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
                // Runs after updateData, so zero rows turns off the pull-to-load that updateData
                // may have enabled.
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
        return "site";
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onClearResult() {
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        // With no keyword the list is left blank and the empty panel hidden, so no "no results"
        // message shows before a search.
        showView(R.id.EmptyPanel, false);
        hideLoading();
    }

    @Override
    public void onExecuteFail(int type, Throwable e) {
        switch (type) {
            case TASK_GET_SITES:
                // Rows already shown stay; only the panel, the indicators and the loading view are
                // updated.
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
        if (type == TASK_GET_SITES) {
            // View updates go to the UI thread; updateData comes first so checkEmpty counts the
            // new rows.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reports positions that include header rows, so the header count is subtracted
        // to get the adapter index. For example, with one header, tapping the first site gives
        // position 1 and index 0.
        Site site = mAdapter.getItem(position - mListView.getHeaderViewsCount());
        PBNavigator.getInstance().goSiteDetail(getActivity(), site);
    }

    @Override
    public void onLoadMore() {
        loadSites(false);
    }

    @Override
    public void onRefresh() {
        loadSites(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the keyword whenever the fragment resumes, as well as on visibility changes.
        initDisplay();
    }

    @Override
    public void onStartExecuting(int type) {
        switch (type) {
            case TASK_GET_SITES:
                // The base class's start handling is skipped for the site search; loading is shown
                // by initDisplay and refresh.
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
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        // Taps go through the list view's own item listener, which is why onItemClick has to allow
        // for header rows.
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        EmptyPanel panel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        panel.setEmptyTips("暂无相关球场");
    }

    @Override
    public void refresh(String text) {
        showLoading();
        loadSites(true);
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
        SearchGroundAdapter adapter = mAdapter;
        // The adapter is refilled from the context's complete list, so rows from earlier pages
        // must still be in that list. A null context turns load-more off.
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
