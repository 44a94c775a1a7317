/*
 * Loads the past matches between the current match's home and away teams and lists them once. The
 * request starts when the fragment becomes visible or resumes and its list exists. mLoading
 * prevents requests from overlapping, and mDataLoaded stops further ones after a success. A
 * failure clears both flags, so the next visibility change or resume tries again.
 */
package com.pelvovio.presentation.view.fragment.match;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.view.adapter.match.VersusHistoryAdapter;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.pulltorefresh.XListView;

/**
 * 赛况-》历史对战
 */
public class HistoryMatchFragment extends BaseMatchDetailFragment implements XListView.IXListViewListener {

    private XListView mListView;

    private VersusHistoryAdapter mAdapter = new VersusHistoryAdapter();

    /**
     * 历史战绩已加载
     */
    private boolean mDataLoaded = false;

    private boolean mLoading = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_history_match;
    }

    /**
     * Shows the empty panel when the list is empty and hides it otherwise.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bempty;

                if (mAdapter == null || mAdapter.getCount() == 0) {
                    bempty = true;
                } else {
                    bempty = false;
                }

                showView(R.id.EmptyPanel, bempty);
            }
        });
    }

    /**
     * No view model: data comes directly from PBHttpGate.
     */
    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    private void initData() {
        // The guards make repeated calls from setUserVisibleHint and onResume start at most one
        // request at a time.
        if (mListView != null && !mDataLoaded && !mLoading) {

            TeamMatch match = getMatch();

            // Without an away team there is nothing to compare, so only the empty panel is
            // updated.
            if (match != null && match.getAwayId() != null) {
                mLoading = true;
                getMatchHistory(match.getHomeId(), match.getAwayId());
            } else {
                checkEmpty();
            }
        }
    }

    @Override
    protected void initView() {
        mListView = (XListView) findViewById(R.id.content);
        // Refresh and load-more are turned off, so the empty onRefresh and onLoadMore callbacks
        // are never used.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);

        mListView.setAdapter(mAdapter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            initData();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void getMatchHistory(String mHomeId, String mAwayId) {

        PBHttpGate.getInstance().gameHistory(mHomeId, mAwayId, new ICallback<TeamMatchArrayResp>() {

            @Override
            public void onFail(Throwable error) {
                // Resetting both flags lets initData request again later.
                mDataLoaded = false;
                mLoading = false;
                if (error != null) {
                    error.printStackTrace();
                }
                showToast("获取对战历史失败");
                checkEmpty();
            }

            @Override
            public void onSuccess(TeamMatchArrayResp resp) {
                // The flags are set in the callback, before the list is updated on the UI thread.
                mDataLoaded = true;
                mLoading = false;

                final TeamMatch[] array = resp.getResult();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setHistoryData(array);
                    }
                });
            }
        });
    }

    /**
     * Appends to the adapter instead of replacing its content; mDataLoaded keeps this to one
     * successful load.
     */
    public void setHistoryData(TeamMatch[] matchs) {

        VersusHistoryAdapter adapter = mAdapter;

        adapter.add(matchs);
        adapter.notifyDataSetChanged();

        checkEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
    }
}
