/*
 * Shows a paged member ranking list for one ranking type, "match_count" or "total_range", fetched
 * through FindViewModel with ShowPagingListHelper tracking the offset. Setup is lazy: initDisplay
 * builds the view model and paging helper once initView has created the list, on resume or when
 * the fragment becomes visible, then loads the first page. A region change reloads at once if the
 * fragment is showing; otherwise it sets mNeedReload so the next initDisplay reloads. Responses
 * are handled on the UI thread: they append rows, clearing them first after a reload, update the
 * paging state, toggle the empty panel and stop the pull indicators.
 */
package com.pelvovio.presentation.view.fragment.find;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.others.GetPlayerRankParam;
import com.pelvovio.data.bean.others.MemberRankingInfo;
import com.pelvovio.presentation.view.adapter.find.MemberRankingListAdapter;
import com.pelvovio.presentation.view.fragment.ranking.BaseRankFragment;
import com.pelvovio.presentation.viewmodel.find.FindViewModel;
import com.branebex.bean.FullRegion;
import com.branebex.bean.Region;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ShowPagingListHelper;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class MemberRankFragment extends BaseFragment implements FindViewModel.FindObserver, ItemClickListener, XListView.IXListViewListener {

    private ShowPagingListHelper           mPagingHelper;
    private XListView                      mMemberLV;
    private MemberRankingListAdapter       mAdapter;

    private FindViewModel                  mViewModel;
    private boolean                        mRefresh;
    private String                         mType;
    private boolean                        mNeedReload;

    public MemberRankFragment() {
    }

    public MemberRankFragment(String type) {
        mType = type;
    }

    /**
     * The region argument is not used. Each load reads the current region through getRegion
     * instead.
     */
    public void onRegionChange(Region region) {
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
    protected int getLayoutResource() {
        return R.layout.fragment_member_ranking;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }

    /**
     * Called from onResume and setUserVisibleHint. The first call after initView creates the model
     * and loads; later calls reload only if a region change was deferred. mNeedReload is cleared
     * at the end of every call.
     */
    private void initDisplay() {
        if (mViewModel == null && mMemberLV != null) {
            mViewModel = new FindViewModel(this);
            mPagingHelper = new ShowPagingListHelper();
            mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {

                @Override
                public void refresh() {
                }

                @Override
                public void load() {
                    // A null type sends no request. The showLoading check below is limited to the
                    // two types that do send one, so no spinner waits for a reply that never
                    // comes.
                    if (mType == null) {
                        return;
                    }
                    GetPlayerRankParam param = new GetPlayerRankParam();
                    // The offset is the helper's count, and the page size is 10. After reload sets
                    // the count to 0, the first request is offset 0, limit 10.
                    param.setOffset(mPagingHelper.getmCount());
                    param.setLimit(10);
                    Region region = getRegion();
                    // A FullRegion supplies its city code, and any other region its code. With no
                    // region, the area code stays unset.
                    if (region instanceof FullRegion) {
                        param.setAreaCode(((FullRegion) region).cityCode);
                    } else if (region != null) {
                        param.setAreaCode(region.code);
                    }
                    // The keyword equals the type, and each type passes its own task id.
                    // onExecuteSuccess handles both ids the same way.
                    switch (mType) {
                    case "match_count":
                        param.setKeyword("match_count");
                        mViewModel.getRankingMember(param, 1103);
                        break;
                    case "total_range":
                        param.setKeyword("total_range");
                        mViewModel.getRankingMember(param, 1104);
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void init() {
                }
            });
            mPagingHelper.initXListView(mMemberLV, this);

            if (TextUtils.equals(mType, "match_count") || TextUtils.equals(mType, "total_range")) {
                showLoading();
            }
            mPagingHelper.secondLoad();

        } else if (mNeedReload){
            reload();
        }
        mNeedReload = false;
    }

    /**
     * An activity implementing IRegionProvider decides the region; otherwise the app-wide region
     * from RuntimeContext is used.
     */
    private Region getRegion() {
        FragmentActivity activity = getActivity();
        if (BaseRankFragment.IRegionProvider.class.isInstance(activity))
        {
            return ((BaseRankFragment.IRegionProvider) activity).getRegion();
        }
        else
        {
            return RuntimeContext.getInstance().getRegion();
        }
    }

    /**
     * mRefresh makes the next successful response clear the adapter before adding rows. Old rows
     * therefore stay visible until new data arrives.
     */
    private void reload() {
        mNeedReload = false;
        if (mPagingHelper == null) {
            return;
        }
        mRefresh = true;
        mPagingHelper.setmCount(0);
        mPagingHelper.secondLoad();
    }

    @Override
    protected void initView() {
        mMemberLV = (XListView) findViewById(R.id.content_lv);
        // Load-more stays off until the paging helper's isCanLoad decides from a response.
        mMemberLV.setPullLoadEnableStrictly(false);
        mMemberLV.setPullRefreshEnable(true);
        mMemberLV.setAutoLoadEnable(true);
        mMemberLV.setXListViewListener(this);
        mAdapter = new MemberRankingListAdapter(mType);
        mAdapter.setItemClickListener(this);
        mMemberLV.setAdapter(mAdapter);
        EmptyPanel emptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        // Any type other than match_count, including null, shows the Tips_NoPlayerMileRank text.
        int emptyTips = R.string.Tips_NoPlayerMileRank;
        if (TextUtils.equals(mType, "match_count")) {
            emptyTips = R.string.Tips_NoPlayerGameCountRank;
        }
        emptyPanel.setEmptyTips(emptyTips);
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public void onExecuteSuccess(final int taskId, final Object... result) {
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                {
                    // The result is read as a list at index 0 and two Integers at 1 and 2, which
                    // go to isCanLoad. An empty result skips the adapter update but still rechecks
                    // emptiness and stops the indicators.
                    if (result.length > 0) {
                        mPagingHelper.isCanLoad(((Integer) result[1]), ((Integer) result[2]), mMemberLV);
                        if (mRefresh) {
                            mAdapter.removeAll();
                            mRefresh = false;
                        }
                        mAdapter.add((List) result[0]);
                        mAdapter.notifyDataSetChanged();
                    }
                    checkEmpty();
                    stopListView();
                }
            }
        });
    }

    @Override
    public void onExecuteFail(int taskId, final Throwable error) {
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                {
                    // mRefresh is not cleared on failure, so the next successful load after a
                    // failed reload still replaces the rows.
                    mPagingHelper.loadError(mMemberLV);
                    showError(error);
                    checkEmpty();
                    stopListView();
                }
            }
        });
    }

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                {
                    boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                    showView(R.id.EmptyPanel, isEmpty);

                    // An empty list also turns load-more off.
                    if (isEmpty) {
                        mMemberLV.setPullLoadEnableStrictly(false);
                    }
                }
            }
        });
    }

    @Override
    public void handleItemClick(View view, int position, int id) {
        MemberRankingInfo memberRankingInfo = mAdapter.get(position);
        SocialNavigator.getInstance().goUserHome(getContext(), memberRankingInfo.getUserId());
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMemberLV.stopLoadMore();
                mMemberLV.stopRefresh();
            }
        });
    }

    @Override
    public void onStartExecuting(int taskId) {
    }

    @Override
    public void onLoadMore() {
        // Continues from the helper's current count, without resetting it.
        mPagingHelper.secondLoad();
    }

    @Override
    public void onRefresh() {
        reload();
    }
}
