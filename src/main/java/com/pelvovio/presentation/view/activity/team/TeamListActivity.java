/*
 * Shows a paged list of one user's teams, either to open a team's detail (MY_TEAM) or to pick a
 * team and return it to the caller (SELECT_TEAM). onCreate reads the type and user id from the
 * intent, initView sets the title and binds the adapter, and initViewModel wires a
 * ShowPagingListHelper whose load callback asks TeamViewModel for a page starting at the helper's
 * count. TeamViewModel answers through onExecuteSuccess or onExecuteFail, which change mInfoList
 * on the UI thread; isClear decides whether a page replaces the list or is appended to it. Only
 * for the current user's own MY_TEAM list does it listen for group events, reloading the list or
 * patching single teams in place.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.team.TeamListAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.torletor.SocialContext;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ShowPagingListHelper;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class TeamListActivity extends ActionBarActivity implements ItemClickListener, TeamViewModel.TeamViewObserver, XListView.IXListViewListener, EventHandler {
    /**
     * Values for the "type" extra; any other value, including the default 0 when the extra is
     * missing, leaves the title unset and makes load do nothing.
     */
    public static final int MY_TEAM = 1;//用户球队
    public static final int SELECT_TEAM = 2;//下场比赛选择的球队
    /**
     * Set true by updateData and false by onLoadMore; onExecuteSuccess clears the list before
     * adding a page only while it is true, and it stays true after a reload until the next
     * load-more.
     */
    public boolean isClear;
    /**
     * For the own MY_TEAM list, true makes load use the SearchTeamParam query instead of
     * getCacheTeamInfoByUserId.
     */
    public boolean isUpdate;
    private int mType;
    private String mUserId;
    private XListView mTeamListLV;
    private TeamViewModel mViewModel;
    private TeamListAdapter mAdapter;
    /**
     * Backing list handed to the adapter; every add, remove and replace goes through it and is
     * followed by notifyDataSetChanged.
     */
    private List<Team> mInfoList;

    private ShowPagingListHelper mPagingHelper;
    /**
     * Set only in initView, for MY_TEAM when the id matches the current user; it gates
     * pull-to-refresh, cached loading and event registration.
     */
    public boolean isMe;

    /**
     * Both GROUP_EXIT and GROUP_INFO_CHANGED read the affected team from the event's extra bundle
     * under "data".
     */
    private Team getTeamDetailInfo(Event event) {
        Bundle bundle = event.getExtra();
        return bundle.getParcelable("data");
    }

    private void initView() {
        mTeamListLV = (XListView) findViewById(R.id.team_list);
        // Pull-to-load starts disabled; checkEmpty also disables it whenever the list ends up
        // empty.
        mTeamListLV.setPullLoadEnableStrictly(false);
        if (MY_TEAM == mType) {
            // In SELECT_TEAM mode isMe stays false even though the id passed is the current
            // user's.
            if (TextUtils.equals(mUserId, SocialContext.getInstance().getCurrentUserId())) {
                isMe = true;
                setTitleText(getString(R.string.team_list_my_team));
            } else {
                setTitleText(getString(R.string.team_list_his_team));
            }
        } else if (SELECT_TEAM == mType) {
            setTitleText(getString(R.string.team_list_select_team));
        }
        // The list and adapter must exist before initViewModel starts the first load, because the
        // response adds straight into mInfoList.
        mInfoList = new ArrayList<>();
        mAdapter = new TeamListAdapter();
        mAdapter.setItemClickListener(this);
        mAdapter.setData(mInfoList);
        mTeamListLV.setAdapter(mAdapter);
    }

    public static void startActivity(Context context, int type) {
        startActivity(context, type, SocialContext.getInstance().getCurrentUserId());
    }
    public static void startActivity(Context context, int type, String userId) {
        Intent intent = new Intent(context, TeamListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    /**
     * The chosen team comes back to requestCode through handleItemClick as the "team_home" extra.
     */
    public static void startActivityForResult(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, TeamListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", SocialContext.getInstance().getCurrentUserId());
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Restarts paging from offset 0, so the next response replaces the list; for example, with 40
     * teams shown, load is called with offset 0 and the 40 are cleared once the result arrives.
     */
    private void updateData(boolean isUpdate) {
        this.isClear = true;
        this.isUpdate = isUpdate;
        mPagingHelper.setmCount(0);
        mPagingHelper.secondLoad();
    }

    /**
     * Posted to the UI thread so it can be called from callbacks on any thread; a null adapter
     * counts as empty.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = (mAdapter == null || mAdapter.getCount() == 0);
                showView(R.id.EmptyPanel, empty);
                if (empty) {
                    mTeamListLV.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Every event type returns 0.
     */
    @Override
    public int handle(final Event event) {
        // GROUP_JOIN_ACCEPTED reloads from the server. Kick-out, owner transfer and member changes
        // reload, from cache for the user's own list. GROUP_BECOME_OWNER is registered but ignored.
        switch (event.Type) {
            case AppEvent.GROUP_JOIN_ACCEPTED:
                updateData(true);
                break;
            case AppEvent.GROUP_KICKOUT:
            case AppEvent.GROUP_TRANSFER_OWNER:
            case AppEvent.GROUP_MEMBER_ADDED:
            case AppEvent.GROUP_MEMBER_REDUCED:
                updateData(false);
                break;
            case AppEvent.GROUP_EXIT:
                // remove the team carried by the event
                if (null != mInfoList) {
                    // The work is handed to ThreadExecutor and then posted back, so the list
                    // itself is only changed on the UI thread.
                    ThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Team deleteTeam = getTeamDetailInfo(event);
                                    // Removal relies on Team.equals; if no team matches, the count
                                    // and adapter stay unchanged. The helper count is set to the
                                    // new size so the next load-more offset matches the items
                                    // left, e.g. 10 shown minus one gives offset 9.
                                    if (mInfoList.remove(deleteTeam)) {
                                        mPagingHelper.setmCount(mInfoList.size());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    checkEmpty();
                                }
                            });
                        }
                    });
                }
                break;
            case AppEvent.GROUP_INFO_CHANGED:
                // replace the team with the same id by the one carried by the event
                if (null != mInfoList) {
                    ThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Team modifiedTeam = getTeamDetailInfo(event);
                                    // The counter is increased before the comparison, so it holds
                                    // the index of the current team; only the first team with a
                                    // matching id is replaced.
                                    int position = -1;
                                    for (Team team : mInfoList) {
                                        position++;
                                        if (TextUtils.equals(modifiedTeam.getId(), team.getId())) {
                                            mInfoList.set(position, modifiedTeam);
                                            mAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    checkEmpty();
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void handleItemClick(View view, int position, int id) {
        // The click position is used directly as an index into mInfoList.
        Team team = mInfoList.get(position);
        if (MY_TEAM == mType) {
            PBNavigator.getInstance().goTeamDetail(this, team);
        } else if (SELECT_TEAM == mType) {
            Intent intent = new Intent();
            intent.putExtra("team_home", team);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        // The view model is created once, with this activity as its observer, so onExecuteSuccess
        // and onExecuteFail receive its results.
        if (mViewModel == null) {
            mViewModel = new TeamViewModel(this, null);
        }
        mPagingHelper = new ShowPagingListHelper();
        mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {
            @Override
            public void init() {
                if (isMe) {
                    mTeamListLV.setPullRefreshEnable(true);
                }
            }

            @Override
            public void load() {
                switch (mType) {
                    case MY_TEAM:
                        if (isMe && !isUpdate) {
                            mViewModel.getCacheTeamInfoByUserId(mPagingHelper.getmCount(), null);
                        } else {
                            SearchTeamParam param = new SearchTeamParam();
                            param.setUserId(mUserId);
                            param.setOffset(mPagingHelper.getmCount());
                            mViewModel.getTeamInfosByUserId(param);
                        }
                        break;
                    case SELECT_TEAM:
                        mViewModel.getCacheTeamInfoByUserId(mPagingHelper.getmCount(), null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void refresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shown refresh time is stamped before reloading; updateData(true)
                        // then forces the server query.
                        mTeamListLV.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
                    }
                });
                updateData(true);
            }
        });
        mPagingHelper.initXListView(mTeamListLV, this);
        // Without a user id no first page is requested and the list stays empty.
        if (null != mUserId) {
            mPagingHelper.secondLoad();
        } else {
            Log.e("error", "initViewModel: 没有用户id");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        mUserId = intent.getStringExtra("id");
        initView();
        // initView must run first: initViewModel reads isMe and mTeamListLV, and registration
        // below depends on isMe.
        initViewModel();
        if (isMe) {
            AppEventHub.getInstance().register(this, AppEvent.GROUP_INFO_CHANGED, AppEvent.GROUP_EXIT, AppEvent.GROUP_TRANSFER_OWNER,
                    AppEvent.GROUP_MEMBER_ADDED, AppEvent.GROUP_MEMBER_REDUCED, AppEvent.GROUP_JOIN_ACCEPTED,
                    AppEvent.GROUP_KICKOUT, AppEvent.GROUP_BECOME_OWNER);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters under the same isMe condition used to register in onCreate.
        if (isMe) {
            AppEventHub.getInstance().unregister(this);
        }
    }

    @Override
    public void onExecuteFail(int methodCode, Throwable error) {
        // Loading and error display run on the calling thread; only the paging state and empty
        // panel are posted to the UI thread.
        hideLoading();
        showError(error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPagingHelper.loadError(mTeamListLV);
                checkEmpty();
            }
        });
    }

    @Override
    public void onExecuteSuccess(int methodCode, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty payload carries the page list in data[0] and two Integers in data[1]
                // and data[2], which tell the helper whether more pages can load; an empty payload
                // means no data.
                if (data.length > 0) {
                    if (null != mInfoList && isClear) {//清除原始数据
                        mInfoList.clear();
                    }
                    mPagingHelper.isCanLoad((Integer) data[1], (Integer) data[2], mTeamListLV);
                    mInfoList.addAll((List<Team>) data[0]);
                    mAdapter.notifyDataSetChanged();
                } else {
                    //没有数据
                    if (isClear) {//清除原始数据
                        mInfoList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // No data: the helper is told there is nothing more to load.
                    mPagingHelper.isCanLoad(0, 0, mTeamListLV);
                }
                checkEmpty();
            }
        });
    }

    @Override
    public void onStartExecuting(int methodCode) {
    }

    @Override
    public void onLoadMore() {
        // A load-more appends, so the pending response must not clear the list.
        isClear = false;
        mPagingHelper.secondLoad();
    }

    @Override
    public void onRefresh() {
        Log.d("TeamList", "onRefresh: ");
        mPagingHelper.refresh();
    }
}
