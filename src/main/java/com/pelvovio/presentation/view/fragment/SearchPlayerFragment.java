package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.view.adapter.find.SearchPlayerAdapter;
import com.pelvovio.presentation.viewmodel.SearchAllObserver;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class SearchPlayerFragment extends BaseSearchAllFragment implements SearchAllObserver, XListView.IXListViewListener, ItemClickListener {

    private XListView mListView;
    private SearchPlayerAdapter mPlayerAdapter = new SearchPlayerAdapter(true);

    private void initDisplay() {
        // Searches when the view exists and nothing has been searched yet, or when the keyword
        // changed since the last search. For example, a stored "li" against a current "lin"
        // reloads, and "lin" against "lin" does nothing.
        if ((mKeyword == null && mListView != null) || !TextUtils.equals(mKeyword, getKeyword())) {
            showLoading();
            loadPlayers(true);
        }
    }

    /**
     * A reset clears the request context's paging so page one is fetched; load-more passes false
     * to keep the paging state.
     */
    private void loadPlayers(boolean reset) {
        if (reset) {
            PageRequestContext requestContext = getRequestContext();
            if (requestContext != null) {
                requestContext.reset();
            }
        }
        // Recorded even when empty, so the next initDisplay sees no change and does not reload.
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
                // Posted after updateData, so an empty result turns pull-to-load off even if the
                // context reported more pages.
                boolean emptyTarget = mPlayerAdapter == null || mPlayerAdapter.getCount() == 0;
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
        return "player";
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleItemClick(View v, int position, int extra) {
        User user = mPlayerAdapter.get(position);
        // Only the user's id is passed on, so the home screen is opened by id rather than by the
        // row object.
        SocialNavigator.getInstance().goUserHome(getContext(), user.getId());
    }

    @Override
    protected void onClearResult() {
        mPlayerAdapter.removeAll();
        mPlayerAdapter.notifyDataSetChanged();
        // Blank list with no empty panel: a missing keyword is treated as no search at all, not as
        // zero results.
        showView(R.id.EmptyPanel, false);
        hideLoading();
    }

    @Override
    public void onExecuteFail(int type, Throwable e) {
        switch (type) {
            case TASK_GET_PLAYERS:
                // Existing rows stay in place; only the panel, the list indicators and the loading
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
        if (type == TASK_GET_PLAYERS) {
            // All view updates run on the UI thread, and checkEmpty must run after updateData to
            // see the new row count.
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
        loadPlayers(false);
    }

    @Override
    public void onRefresh() {
        // Unlike refresh(String), a pull here also shows the loading view.
        showLoading();
        loadPlayers(true);
    }

    @Override
    public void onStartExecuting(int type) {
        switch (type) {
            case TASK_GET_PLAYERS:
                // Swallowed so the base class's start handling does not run for the player search.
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
        mListView.setAdapter(mPlayerAdapter);
        mPlayerAdapter.setItemClickListener(this);

        EmptyPanel panel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        panel.setEmptyTips("暂无相关球友");
    }

    @Override
    public void refresh(String text) {
        // No loading view here, unlike onRefresh and initDisplay.
        loadPlayers(true);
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
        SearchPlayerAdapter adapter = mPlayerAdapter;
        // The whole adapter is replaced by the context's list, so that list must hold every page
        // loaded so far. A null context disables load-more.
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
