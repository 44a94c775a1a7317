/*
 * Home screen built on a pull-to-refresh list whose header shows the current user, activity
 * counts, totals, and a list of team schedules. MainFragModel loads the summary and the schedules,
 * and its results come back through onExecuteSuccess and onExecuteFail. Those handlers hop to the
 * UI thread to bind the numbers or replace the schedule rows, then stop the refresh indicator.
 * initData creates the model only once, and only after initHeader has set mAvatarView; it runs
 * from onResume or when the fragment becomes visible. onRefresh and onSessionChange request both
 * data sets again and rebind user info. onClick handles both the header buttons and the bubble
 * popup of create actions.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.data.DataActivity;
import com.pelvovio.presentation.view.activity.find.SearchTeamOrPlayerActivity;
import com.pelvovio.presentation.view.activity.scan.ScannerActivity;
import com.pelvovio.presentation.view.adapter.match.RichActivityAdapter;
import com.pelvovio.presentation.viewmodel.MainFragModel;
import com.pelvovio.presentation.viewmodel.MainFragObserver;
import com.pelvovio.presentation.viewmodel.team.TeamSchedule;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.BarUtil;
import com.torletor.utils.ISessionSensitive;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class MainFragment extends FragmentBase implements View.OnClickListener,
        MainFragObserver, ItemClickListener, ISessionSensitive, XListView.IXListViewListener {

    /**
     * Null until initData runs, so getViewModel hands the base class null before then.
     */
    private MainFragModel mModel;
    /**
     * Created with the fragment so initHeader can attach it to the team list before any data
     * arrives.
     */
    private RichActivityAdapter mActivityAdapter = new RichActivityAdapter();
    private ImageView mAvatarView;
    private TextView mNickView, mTotalActivityView;
    private TextView mGameCountView, mActivityCountView, mDrillCountView;
    private TextView mMileView, mTimeView, mSpeedView, mGoalsView;
    private ListView mTeamListView;
    /**
     * Built lazily on the first AddBTN press and reused on later presses.
     */
    private PopupWindow mPopActionDialog;

    private XListView mListView;

    /**
     * A null summary displays zeros everywhere; initHeader relies on this to show blank stats
     * before loading.
     */
    private void bindSummaryInfo(MatchSummary summary) {
        float time = 0;
        long totalRange = 0;
        int matchCount = 0, activityCount = 0, drillCount = 0;
        if (summary != null) {
            matchCount = summary.getMatchCount();
            activityCount = summary.getActivityCount();
            drillCount = summary.getDrillCount();
            totalRange = summary.getTotalRange();
            // Duration in milliseconds becomes hours, for example 5400000 / 3600000 = 1.5, shown
            // as "1.5". A non-positive duration stays 0.
            time = summary.getTotalDuration() > 0 ? summary.getTotalDuration() / 3600000f : 0;
        }
        Context context = getContext();
        if (context == null) {
            context = RuntimeContext.getAppContext();
        }
        // Total is the sum of the three counts; for example 2 matches, 3 activities and 1 drill
        // show as 6.
        int totalActivityCount = matchCount + activityCount + drillCount;
        mTotalActivityView.setText(String.valueOf(totalActivityCount));
        mGameCountView.setText(String.valueOf(matchCount));
        mActivityCountView.setText(String.valueOf(activityCount));
        mDrillCountView.setText(String.valueOf(drillCount));
        mMileView.setText(ConvertUtil.convertMile(totalRange, true, false));
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        mTimeView.setText(String.format("%.1f", time));
        float maxSpeed = 0;
        if (summary != null && summary.getMaxVelocity() > 0)
            maxSpeed = summary.getMaxVelocity() / 100f;
        mSpeedView.setText(String.format("%.2f", maxSpeed));
        // Goals are always shown as 0, whatever the summary holds.
        mGoalsView.setText(String.valueOf(0));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (XListView) findViewById(R.id.ListView);
        // Load-more is off and only pull-to-refresh is on, so onLoadMore is never needed.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        // A placeholder adapter is set, because the visible content lives in the header view that
        // initHeader adds.
        mListView.setAdapter(EmptyAdapter.getInstance());

        // 设置头部背景色
        Resources resources = view.getResources();
        View headerView = findViewById(R.id.HeaderView);
        if (headerView != null) {
            headerView.setBackgroundColor(resources.getColor(R.color.main_black_bg));
        }

        // Sets mAvatarView and the other header views, which initData checks before loading.
        initHeader(mListView);
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    private void initData() {
        // setUserVisibleHint can arrive before the view exists. Requiring mAvatarView keeps
        // loading from starting before the header is built, and the null check on mModel stops a
        // second load.
        if (mModel == null && mAvatarView != null) {
            mModel = new MainFragModel(this);
            mModel.getSummary();
            mModel.getMatches();
            bindUserInfo();
        }
    }

    private void updateLastActivityTime() {
        TeamMatchRecord lastMatchRecord = TeamMatchHelper.getLocalMatchRecordInfo();
        if (lastMatchRecord != null) {
            long lastActivityTime = lastMatchRecord.getStartTime();
        }
    }

    private void updateMatches(List<TeamSchedule> matches) {
        // Clears the rows first, so a null list leaves the schedule list empty.
        mActivityAdapter.removeAll();
        if (matches != null) {
            mActivityAdapter.add(matches);
        }
        mActivityAdapter.notifyDataSetChanged();

        checkActivityEmpty();

        findViewById(R.id.UserItem).requestFocus();
    }

    // 检测是否为空,
    private void checkActivityEmpty() {
        // Posted to the UI thread because onExecuteFail may call this from a callback thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // EmptyPanel shows when the adapter has zero rows.
                boolean isEmpty = mActivityAdapter == null || mActivityAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.refresh_container;
    }

    @Override
    public void onExecuteSuccess(int actionId, final Object... params) {
        switch (actionId) {
            case TASK_GET_SUMMARY: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The summary is expected as the first parameter; a null value makes
                        // bindSummaryInfo show zeros.
                        MatchSummary summary = (MatchSummary) params[0];
                        bindSummaryInfo(summary);
                    }
                });
                break;
            }
            case TASK_GET_ACTIVITIES: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no parameters the list is treated as null, which clears the
                        // schedule rows.
                        List<TeamSchedule> matches = params.length > 0 ? (List<TeamSchedule>) params[0] : null;
                        updateMatches(matches);
                        checkActivityEmpty();
                        // Ends the pull-to-refresh animation started by the user.
                        stopListView();
                    }
                });
                break;
            }
            default:
                super.onExecuteSuccess(actionId, params);
                break;
        }
    }

    @Override
    public void onExecuteFail(int actionId, Throwable error) {
        switch (actionId) {
            // Only schedule failures are handled here, by refreshing the empty state and stopping
            // the refresh indicator; summary failures go to the base class.
            case TASK_GET_ACTIVITIES: {
                checkActivityEmpty();
                // 关闭刷新状态
                stopListView();
                break;
            }
            default:
                super.onExecuteFail(actionId, error);
                break;
        }
    }

    /**
     * 初始化头部view
     */
    private void initHeader(ListView view) {
        // 初始化头部View
        View headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.header_main_frag, null);
        view.addHeaderView(headerView);

        View v = headerView.findViewById(R.id.ContentView);
        // Top padding becomes the status bar height so the header content sits below the status
        // bar.
        v.setPadding(v.getPaddingLeft(), BarUtil.getStatusBarHeight(getContext()), v.getPaddingRight(), v.getPaddingBottom());
        mAvatarView = (ImageView) headerView.findViewById(R.id.AvatarView);
        mNickView = (TextView) headerView.findViewById(R.id.NameView);
        mTotalActivityView = (TextView) headerView.findViewById(R.id.TotalActivityView);

        mGameCountView = (TextView) headerView.findViewById(R.id.MatchView);
        mActivityCountView = (TextView) headerView.findViewById(R.id.ActivityView);
        mDrillCountView = (TextView) headerView.findViewById(R.id.DrillView);

        mMileView = (TextView) headerView.findViewById(R.id.MileView);
        mTimeView = (TextView) headerView.findViewById(R.id.TimeView);
        mSpeedView = (TextView) headerView.findViewById(R.id.SpeedView);
        mGoalsView = (TextView) headerView.findViewById(R.id.GoalsView);

        mTeamListView = (ListView) findViewById(R.id.TeamListView);
        mTeamListView.setAdapter(mActivityAdapter);
        mActivityAdapter.setItemClickListener(this);

        headerView.findViewById(R.id.UserItem).setOnClickListener(this);
        headerView.findViewById(R.id.Item_Data).setOnClickListener(this);
        headerView.findViewById(R.id.ScanBTN).setOnClickListener(this);
        headerView.findViewById(R.id.AddBTN).setOnClickListener(this);
        headerView.findViewById(R.id.CreateTeamBTN).setOnClickListener(this);
        headerView.findViewById(R.id.JoinTeamBTN).setOnClickListener(this);
        headerView.findViewById(R.id.ActivitySummaryItem).setOnClickListener(this);

        // Shows zeros until the first summary result arrives.
        bindSummaryInfo(null);
    }

    // 初始化当前登录用户信息
    private void bindUserInfo() {
        // Does nothing until the header exists, and leaves the header unchanged when no user is
        // logged in.
        if (mAvatarView != null) {
            User user = SocialContext.getInstance().getCurrentUser();
            if (user == null) return;
            if (!TextUtils.isEmpty(user.getAvatar())) {
                GlideUtil.displayImage(user.getAvatar(), mAvatarView);
            } else {
                GlideUtil.displayDefaultImage(R.drawable.ic_default_avatar, mAvatarView);
            }
            mNickView.setText(user.getNickName());
        }
    }

    @Override
    public void onClick(View v) {
        // Popup buttons and unknown ids set this flag so the bubble closes after navigation;
        // header-only actions leave it as it is.
        boolean closePopWin = false;
        switch (v.getId()) {
            case R.id.UserItem: // 跳转到个人信息
                SocialNavigator.getInstance().goUserHome(
                        getActivity(), SocialContext.getInstance().getCurrentUserId());
                break;
            case R.id.Item_Data:
                PBNavigator.getInstance().goStatistics(getActivity());
                break;
            case R.id.AddBTN:
                showActionDialog(v);
                break;
            case R.id.ScanBTN: // 跳转到扫描界面
                startActivity(new Intent(getActivity(), ScannerActivity.class));
                break;
            case R.id.ActivitySummaryItem: // 数据中心
                startActivity(new Intent(getActivity(), DataActivity.class));
                break;
            case R.id.CreateTeamBTN:
                PBNavigator.getInstance().goCreateTeam(getActivity());
                closePopWin = true;
                break;
            case R.id.JoinTeamBTN:
                SearchTeamOrPlayerActivity.startActivity(getContext(), 1);
                closePopWin = true;
                break;
            case R.id.CreateScheduleBTN:
                PBNavigator.getInstance().goCreateMatch(getActivity(), null);
                closePopWin = true;
                break;
            case R.id.CreateScatterAppointBTN: // 创建约战
                PBNavigator.getInstance().goCreateScatterAppoint(getActivity());
                closePopWin = true;
                break;
            case R.id.CreateAppointBTN:
                PBNavigator.getInstance().goCreateTeamAppoint(getActivity(), null);
                closePopWin = true;
                break;
            default:
                closePopWin = true;
                break;
        }

        if (closePopWin && mPopActionDialog != null) {
            mPopActionDialog.dismiss();
        }
    }

    @Override
    public void handleItemClick(View v, int position, int type) {
        // Position indexes the adapter rows; the clicked child's id picks the destination, and
        // unmatched ids do nothing.
        TeamSchedule schedule = mActivityAdapter.get(position);
        switch (v.getId()) {
            case R.id.Item_Schedule: // 跳转到球队赛程
                PBNavigator.getInstance().goTeamSchedule(getActivity(), schedule.Team.getId());
                break;
            case R.id.Item_Activity:
                // Some schedules carry no Activity; in that case the click is ignored.
                if (schedule.Activity != null) {
                    PBNavigator.getInstance().goMatchDetail(getActivity(), schedule.Activity);
                }
                break;
            case R.id.CreateScheduleBTN:
                PBNavigator.getInstance().goCreateMatch(getActivity(), schedule.Team);
                break;
            case R.id.Item_Host:
                // 跳转到球队主页
                PBNavigator.getInstance().goTeamDetail(getActivity(), schedule.Team);
                break;
        }
    }

    /**
     * 显示球队、约战等操作弹窗
     */
    private void showActionDialog(View v) {
        // The five popup buttons route back to this onClick, where they set closePopWin.
        if (mPopActionDialog == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.lt_main_action_dialog, null);
            bubbleLayout.findViewById(R.id.CreateTeamBTN).setOnClickListener(this);
            bubbleLayout.findViewById(R.id.JoinTeamBTN).setOnClickListener(this);
            bubbleLayout.findViewById(R.id.CreateScheduleBTN).setOnClickListener(this);
            bubbleLayout.findViewById(R.id.CreateScatterAppointBTN).setOnClickListener(this);
            bubbleLayout.findViewById(R.id.CreateAppointBTN).setOnClickListener(this);
            mPopActionDialog = BubblePopupHelper.create(getActivity(), bubbleLayout);
        }
        int location[] = new int[2];
        v.getLocationInWindow(location);
        int w = v.getWidth();
        int h = v.getHeight();
        // Places the bubble left of and below the anchor: with the anchor at (900,200), w=100 and
        // h=50, it shows at (780,246).
        mPopActionDialog.showAtLocation(v, Gravity.NO_GRAVITY, location[0] -
                (int) (w * 1.2f), location[1] + (int) (h * 0.92f));
    }

    @Override
    public void onSessionChange() {
        // A session change reloads everything, the same as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Before initData the model is null, so only the user info is rebound.
        if (mModel != null) {
            mModel.getMatches();
            mModel.getSummary();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindUserInfo();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    protected void stopListView() {
        // Stops both the refresh and the load-more indicators on the UI thread, whichever thread
        // calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading still goes through initData's guard, so repeated visibility changes do not
        // reload.
        if (isVisibleToUser) initData();
    }

    @Override
    public void onMatchUpdate() {

    }

    @Override
    public void onMatchRecordUpdate() {
        updateLastActivityTime();
    }

    @Override
    public void onTeamUpdate() {
    }

    @Override
    public void onUserInfoChanged() {
        // User details may change off the UI thread, so the rebinding is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindUserInfo();
            }
        });
    }
}
