/*
 * Lists team matches in one of four modes picked by mType through setType: 0 latest matches, 1 one
 * team's matches (team given by setTeamInfo), 2 last matches, 3 next matches. ShowPagingListHelper
 * drives loading: its load callback builds the query for the mode and calls DataFragViewModel,
 * whose results arrive in onExecuteSuccess or onExecuteFail. Those fill mList and mMap, which the
 * MatchAdapter was given in initView, then notify it. The isClear and isUpdate flags, set by
 * updateData and onLoadMore, decide whether the next result replaces or extends the list and
 * whether mode 0 queries by the current user. AppEventHub events reload the list or drop a single
 * match; registration happens in initViewModel and unregistration in onDestroyView.
 */
package com.pelvovio.presentation.view.fragment.data;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchResult;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.MatchAdapter;
import com.pelvovio.presentation.viewmodel.DataFragViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.param.BasePageParam;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ShowPagingListHelper;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataTeamFrag extends BaseFragment implements DataFragViewModel.DataFragObserver, ItemClickListener, XListView.IXListViewListener, EventHandler {

    private static final String TAG = "DataTeamFrag";

    private XListView mTeamLV;

    private MatchAdapter mAdapter;

    private DataFragViewModel mViewModel;

    private ShowPagingListHelper mPagingListHelper;

    /**
     * Handed to the adapter in initView and afterwards changed in place, each change followed by
     * notifyDataSetChanged.
     */
    private List<TeamMatch> mList = new ArrayList<>();

    /**
     * Team lookup for the adapter; each result's team map is merged in with putAll and nothing
     * here clears it, so entries gather across loads.
     */
    private Map<String, Team> mMap = new HashMap<String, Team>();

    //0:最新赛事查询,1:球队信息查询,2:上场赛事查询,3:下场赛事查询
    public int mType;

    /**
     * When true, a mode-0 load queries the current user's matches instead of the cached match
     * info.
     */
    private boolean isUpdate;

    /**
     * When true, the next result replaces mList; updateData sets it and onLoadMore clears it.
     */
    private boolean isClear;

    //mType 为 1 时查询的球队
    private Team mTeamInfo;

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_data_team;
    }

    public int getType() {
        return mType;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public int handle(final Event event) {
        Log.d(TAG, "handle: " + event.toString());
        // A global refresh reloads without the user filter, since updateData gets false.
        switch (event.Type) {
            case PBEvent.TYPE_GLOBAL_REFRESH_MATCH_SUCCESS:
                updateData(false);
                break;
            case PBEvent.ACTIVITY_CANCELED:
                // Outside mode 0, a cancelled match carried in the event extra "data" is removed
                // from the list; remove depends on TeamMatch equality.
                if (mType != 0) {
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            TeamMatch match = event.getExtra().getParcelable("data");
                            if (match != null && mList != null) {
                                mList.remove(match);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
            case PBEvent.ACTIVITY_INFO_CHANGED:
                // Modes 2 and 3 reload on a change; modes 0 and 1 drop the changed match from the
                // list instead.
                if (2 == mType || 3 == mType) {
                    updateData(false);
                } else {
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            TeamMatch match = event.getExtra().getParcelable("data");
                            if (match != null && mList != null) {
                                mList.remove(match);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            default:
                break;
        }
        return 0;
    }

    @Override
    public void handleItemClick(View view, final int position, int id) {
        // Guards the empty list; position comes from the adapter, which shows mList.
        if (mList.size() > 0) {
            TeamMatch match = mList.get(position);
            PBNavigator.getInstance().goMatchDetail(getContext(), match);
        }
    }

    @Override
    protected void initView() {
        mTeamLV = (XListView) findViewById(R.id.team_list);
        mAdapter = new MatchAdapter(false);
        mAdapter.setItemClickListener(this);
        mAdapter.setData(mList);
        mAdapter.setTeamMap(mMap);
        mTeamLV.setAdapter(mAdapter);
    }

    @Override
    protected void initViewModel() {
        registerEvent();

        if (null == mViewModel) {
            mViewModel = new DataFragViewModel(this);
        }
        // initViewModel passes mTeamLV, found in initView, to this helper, so initView has to have
        // run before it.
        mPagingListHelper = new ShowPagingListHelper();

        mPagingListHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {
            @Override
            public void init() {
                // Pull-to-refresh is enabled only for modes 0 and 1; modes 2 and 3 leave the list
                // view as it is.
                switch (mType) {
                    case 0:
                        mTeamLV.setPullRefreshEnable(true);
                        break;
                    case 1:
                        mTeamLV.setPullRefreshEnable(true);
                        break;
                }
            }

            @Override
            public void load() {
                BasePageParam param;
                switch (mType) {
                    case 0:
                        // The helper's count is used as the offset, so a second page after 10
                        // shown items starts at 10.
                        if (isUpdate) {
                            Log.d(TAG, "load: update = true");
                            SearchTeamMatchParam param2 = new SearchTeamMatchParam();
                            param2.setUserId(SocialContext.getInstance().getCurrentUserId());
                            param2.addStatus(2);
                            param2.setOffset(mPagingListHelper.getmCount());
                            mViewModel.getDataMatchByUserIdStatus(param2);
                        } else {
                            param = new BasePageParam();
                            param.setOffset(mPagingListHelper.getmCount());
                            mViewModel.getCacheMatchInfoByStatus(param);
                        }
                        break;
                    case 1:
                        SearchTeamMatchParam param1 = new SearchTeamMatchParam();
                        List<String> teamIds = new ArrayList<>();
                        // Mode 1 reads mTeamInfo here, so setTeamInfo must be called before the
                        // first load.
                        teamIds.add(mTeamInfo.getId());
                        param1.setTeamIds(teamIds);
                        param1.setOffset(mPagingListHelper.getmCount());
                        mViewModel.getDataMatchByTeamId(param1);
                        break;
                    case 2:
                        SearchTeamMatchParam param2 = new SearchTeamMatchParam();
                        // Modes 2 and 3 ask for everything in one request with offset 0 and an
                        // unlimited limit, ignoring the paging count.
                        param2.setOffset(0);
                        param2.setLimit(Integer.MAX_VALUE);
                        mViewModel.getLastMatch(param2);
                        break;
                    case 3:
                        SearchTeamMatchParam param3 = new SearchTeamMatchParam();
                        param3.setOffset(0);
                        param3.setLimit(Integer.MAX_VALUE);
                        mViewModel.getNextMatch(param3);
                        break;
                }
            }

            @Override
            public void refresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTeamLV.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
                    }
                });
            }
        });

        mPagingListHelper.initXListView(mTeamLV, this);

        // The loading view is hidden again in both onExecuteSuccess and onExecuteFail.
        showLoading();
        mPagingListHelper.secondLoad();
    }

    public void setTeamInfo(Team team) {
        this.mTeamInfo = team;
    }

    /**
     * Returns this so it can be chained; mType must be set before initViewModel, because
     * registerEvent and each load read it.
     */
    public DataTeamFrag setType(int type) {
        this.mType = type;
        return this;
    }

    @Override
    public void onDestroyView() {
        unRegisterEvent();
        if (1 == mType) {
            // In mode 1, leaving the view broadcasts a change so other listening instances reload
            // or drop matches; unregistering first keeps this one from handling it.
            AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_INFO_CHANGED));
        }

        super.onDestroyView();
    }

    @Override
    public void onExecuteFail(int tag, Throwable ex) {
        hideLoading();
        showError(ex);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkEmpty();
                // The helper is told the load failed so its paging state for mTeamLV can recover.
                mPagingListHelper.loadError(mTeamLV);
            }
        });
    }

    @Override
    public void onExecuteSuccess(int tag, final Object... data) {
        hideLoading();
        // A result carries the TeamMatchResult at index 0 and two Integers at 1 and 2 that the
        // helper uses to decide whether more can load.
        if (data.length > 0) {
            ThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final TeamMatchResult resp = (TeamMatchResult) data[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disposeResult(resp);
                            initOrUpdateAdapter(data);
                        }
                    });
                }
            });
        } else {
            // An empty result reports zero counts so the helper can turn load-more off, and clears
            // the list if this load was a refresh.
            mPagingListHelper.isCanLoad(0, 0, mTeamLV);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isClear) {
                        mList.clear();
                    }
                    mAdapter.notifyDataSetChanged();
                    checkEmpty();
                }
            });
        }
    }

    /**
     * 处理返回的数据
     *
     * @param result TeamMatchResult
     */
    private void disposeResult(TeamMatchResult result) {
        if (isClear) {
            mList.clear();
        }
        // In mode 1, status-0 matches are kept only when the current user created the match or
        // captains mTeamInfo; matches of any other status are always kept.
        if (mType == 1) {
            TeamMatch[] matches = result.getTeamMatchDetailInfoResp().getResult();
            for (TeamMatch match : matches) {
                if (match.getStatus() == 0) {
                    if (TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), match.getCreator())) {
                        mList.add(match);
                    } else if (mTeamInfo != null && TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), mTeamInfo.getCaptain())) {
                        mList.add(match);
                    }
                } else {
                    mList.add(match);
                }
            }
        } else {
            // Other modes keep every match in the result, in its order.
            mList.addAll(Arrays.asList(result.getTeamMatchDetailInfoResp().getResult()));
        }
        if (result.getTeamMap() != null) {
            mMap.putAll(result.getTeamMap());
        }
        checkEmpty();
    }

    /**
     * 初始化或刷新Adapter
     */
    private void initOrUpdateAdapter(Object[] data) {
        mAdapter.notifyDataSetChanged();
        mPagingListHelper.isCanLoad((Integer) data[1], (Integer) data[2], mTeamLV);
        checkEmpty();
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to the matches already shown.
        isClear = false;
        mPagingListHelper.secondLoad();
    }

    @Override
    public void onRefresh() {
        mPagingListHelper.refresh();
        // A pull refresh in mode 0 switches to the per-user query, since update is true.
        updateData(true);
    }

    /**
     * 更新数据
     *
     * @param update 为 true 时按当前用户重新查询
     */
    private void updateData(Boolean update) {
        isUpdate = update;
        isClear = true;
        // Resetting the count makes the next load start at offset 0.
        mPagingListHelper.setmCount(0);
        mPagingListHelper.secondLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartExecuting(int tag) {

    }

    public void registerEvent() {
        // Mode 1 does not listen for global match refreshes; every mode listens for info changes
        // and cancellations.
        if (1 != mType) {
            AppEventHub.getInstance().register(this, PBEvent.TYPE_GLOBAL_REFRESH_MATCH_SUCCESS);
        }
        AppEventHub.getInstance().register(this, PBEvent.ACTIVITY_INFO_CHANGED, PBEvent.ACTIVITY_CANCELED);
    }

    public void unRegisterEvent() {
        AppEventHub.getInstance().unregister(this);
    }

    /**
     * With no rows the empty panel shows and load-more is turned off, overriding what the helper
     * set.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bShow = true;

                if (mAdapter != null && mAdapter.getCount() != 0) {
                    bShow = false;
                }

                showView(R.id.EmptyPanel, bShow);
                if (bShow) mTeamLV.setPullLoadEnableStrictly(false);
            }
        });
    }
}
