/*
 * Paged team ranking list, sorted descending by "count" for the current city. The view model and
 * paging helper are created lazily on the first resume or visibility hint once the list view
 * exists. The helper's load callback builds each request, and results come back through
 * onExecuteSuccess or onExecuteFail, which append rows, update the empty panel and stop the list's
 * indicators. Pull-to-refresh and region changes both go through reload, which resets the offset
 * and flags the next result to replace the list. A region change while hidden is held in
 * mNeedReload until the next display.
 */
package com.pelvovio.presentation.view.fragment.ranking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.HttpKeys;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.find.TeamRankingListAdapter;
import com.pelvovio.presentation.viewmodel.find.FindViewModel;
import com.branebex.bean.FullRegion;
import com.branebex.bean.Region;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ShowPagingListHelper;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class TeamRankFragment extends BaseRankFragment implements
        FindViewModel.FindObserver, XListView.IXListViewListener, ItemClickListener {
    private XListView mRankLV;
    private TeamRankingListAdapter mAdapter = new TeamRankingListAdapter();
    private FindViewModel mViewModel;
    private ShowPagingListHelper mPagingHelper;
    /**
     * Set by reload and cleared when the first result after it arrives, so that result replaces
     * the existing rows instead of being appended.
     */
    private boolean mRefresh = false;
    /**
     * Records a region change that could not reload at once; initDisplay consumes it.
     */
    private boolean mNeedReload = false;

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_rank_team;
    }

    @Override
    public CharSequence getTitle() {
        return RuntimeContext.getAppContext().getString(R.string.Title_TeamRanking);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRankLV = (XListView) findViewById(R.id.ListView);
        mRankLV.setXListViewListener(this);
        // Load-more starts off, and the paging helper turns it on later when more pages exist.
        mRankLV.setPullLoadEnableStrictly(false);
        mRankLV.setPullRefreshEnable(true);
        mAdapter.setItemClickListener(this);
        mRankLV.setAdapter(mAdapter);
    }

    @Override
    public void onLoadMore() {
        mPagingHelper.secondLoad();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... params) {
        // When results are present, index 0 holds the row list and indices 1 and 2 are Integers
        // passed to the paging helper.
        if (params.length > 0) {
            mPagingHelper.isCanLoad((Integer)params[1], (Integer)params[2], mRankLV);
            TeamRankingListAdapter adapter = mAdapter;
            if (mRefresh) {
                adapter.removeAll();
                mRefresh = false;
            }
            adapter.add((List)params[0]);
            adapter.notifyDataSetChanged();
        }
        // Both outcomes end by updating the empty panel and stopping the refresh and load-more
        // indicators.
        checkEmpty();
        stopListView();
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable error) {
        mPagingHelper.loadError(mRankLV);
        checkEmpty();
        stopListView();
    }

    @Override
    public void handleItemClick(View view, int position, int positionInItem) {
        Team m = mAdapter.get(position);
        // Navigation happens only when the adapter returns a team for that position.
        if (m != null) {
            PBNavigator.getInstance().goTeamDetail(getActivity(), m);
        }
    }

    @Override
    public void notifyRegionChange(Region region) {
        // Reloads at once only when showing and already initialized. Otherwise, for example when
        // the region changes while another ranking tab is on screen, the reload waits until this
        // fragment is next displayed.
        if (isShowing && mViewModel != null && mPagingHelper != null) {
            reload();
        } else {
            mNeedReload = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initDisplay();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }

    private void initDisplay() {
        // First setup needs the list view from onViewCreated; a visibility hint before the view
        // exists does not create anything here.
        if (mViewModel == null && mRankLV != null) {
            mViewModel = new FindViewModel(this);
            mPagingHelper = new ShowPagingListHelper();
            mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {
                @Override
                public void refresh() {

                }

                @Override
                public void load() {
                    // Each page request uses keyword "count", descending order, the city code from
                    // the runtime context's region (not getRegion()) when one is set, an offset
                    // from the helper's running count, and a page size of 10.
                    SearchTeamParam s = new SearchTeamParam();
                    s.setKeyword("count");
                    s.setSort(HttpKeys.SORT_DESC);
                    FullRegion fr = RuntimeContext.getInstance().getRegion();
                    if (fr != null) {
                        s.setAreaCode(fr.cityCode);
                    }
                    s.setOffset(mPagingHelper.getmCount());
                    s.setLimit(10);
                    mViewModel.getTeamsByKeyword(s);
                }

                @Override
                public void init() {

                }
            });
            mPagingHelper.initXListView(mRankLV, this);
            // Starts loading the first page right after setup.
            mPagingHelper.secondLoad();
        } else if (mNeedReload) {
            reload();
        }
        // Cleared after either branch, because first setup already loads fresh data and so
        // satisfies a pending reload.
        mNeedReload = false;
    }

    private void reload() {
        // There is nothing to reload before initDisplay has created the helper.
        if (mPagingHelper == null) {
            return;
        }
        mRefresh = true;
        mNeedReload = false;
        // Resetting the count makes the next request start at offset 0.
        mPagingHelper.setmCount(0);
        mPagingHelper.secondLoad();
    }

    private void stopListView() {
        // Posted to the UI thread, since list view methods must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRankLV.stopLoadMore();
                mRankLV.stopRefresh();
            }
        });
    }

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = true;
                if (mAdapter != null) {
                    if (mAdapter.getCount() != 0) {
                        isEmpty = false;
                    }
                }
                showView(R.id.EmptyPanel, isEmpty);
                if (isEmpty) {
                    // With no rows, load-more is turned off so the list does not offer another
                    // page.
                    mRankLV.setPullLoadEnableStrictly(false);
                }
            }
        });

    }
}
