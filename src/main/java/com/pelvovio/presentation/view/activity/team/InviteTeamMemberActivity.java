/*
 * Lets the user pick friends to invite into a team and sends the invitation in one request.
 * onCreate reads from the intent the team, the count already invited, the entry type and the ids
 * already in the team. It then builds the views and asks TeamViewModel for friend ids; the success
 * callback drops current members, requests their details and fills a sorted friend list. Picks
 * from the friend list and removals from the horizontal picked list both go through mInviteIds,
 * which drives the counter and whether the invite button is enabled. After a successful invite,
 * the entry type decides between opening team detail and closing.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.team.HasInviteListAdapter;
import com.pelvovio.presentation.view.adapter.team.InviteFriendsListAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.torletor.data.bean.user.PinYinUser;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.IndexBar;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 球队邀请功能页
 */
public class InviteTeamMemberActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver,
        InviteFriendsListAdapter.InviteListener, XListView.IXListViewListener, HasInviteListAdapter.HasInviteCallBack {
    /**
     * Intent extra keys read back in onCreate; KEY_NUMBER carries the already-invited count as an
     * int.
     */
    private static final String KEY_USER_IDS = "user_ids";
    /**
     * 用户点击的邀请id
     */
    private List<String> mInviteIds = new ArrayList<>();
    private static final String KEY_NUMBER = "name";
    private static final String KEY_TYPE = "type";
    /**
     * 只邀请好友，邀请成功后关闭页面
     */
    public static final int ONLY_INVITE = 2;
    /**
     * 由创建球队而去邀请好友
     */
    public static final int CREATE_TEAM_INVITE = 1;
    /**
     * 球队最大容纳人数
     */
    private final int MAX_NUMBER = 100;
    /**
     * 该用户不再球队中
     */
    private final int NOT_MEMBER = 0;
    /**
     * 可邀请数量
     */
    private int canInviteCount;
    /**
     * 已经在球队中的人
     */
    private List<String> mMemberUserIdsList = new ArrayList<>();
    /**
     * 好友对象列表
     */
    private XListView mFriendListView;
    /**
     * 好友id列表
     */
    private List<String> mUserIds = new ArrayList<>();
    private TeamViewModel mViewModel;
    /**
     * 邀请好友列表
     */
    private List<PinYinUser> mUserInfos = new ArrayList<>();
    private InviteFriendsListAdapter mFriendsAapter;
    private HasInviteListAdapter mHasInviteAdapter;

    /**
     * 已邀请计数信息
     */
    private TextView mHasInviteNum;
    /**
     * 可邀请数量
     */
    private TextView mCanInviteNum;
    /**
     * 已邀请数量
     */
    private int mInvitedCount;

    /**
     * 邀请action
     */
    private TextView mInviteAction;
    /**
     * 当前球队对象
     */
    private Team mTeamDetailInfo;
    /**
     * 已邀列表
     */
    private RecyclerView mHasInviteRecyclerView;
    /**
     * 入口类型：CREATE_TEAM_INVITE 或 ONLY_INVITE
     */
    private int mType;

    private IndexBar mIndexBar;
    private TextView mTvLetter;

    private String[] mPinYinStr;
    private List<String> mLetters = new ArrayList<>();
    /**
     * Main-thread handler used only to hide the letter bubble after a delay.
     */
    private Handler mHandler = new Handler();


    /**
     * Opens team detail when a team was passed in, otherwise only logs a warning; the page
     * finishes in both cases.
     */
    private void goTeamDetail() {
        if (mTeamDetailInfo != null) {
            PBNavigator.getInstance().goTeamDetail(InviteTeamMemberActivity.this, mTeamDetailInfo);
        } else {
            Log.w("info", "rightTextClick: TeamDetailINfo is null");
        }
        finish();
    }


    private void initView() {
        mFriendListView = (XListView) findViewById(R.id.friend_list);
        mFriendListView.setPullLoadEnableStrictly(false);
        mFriendListView.setPullRefreshEnable(false);
        mHasInviteRecyclerView = (RecyclerView) findViewById(R.id.has_invite_list);
        mHasInviteNum = (TextView) findViewById(R.id.has_invite_tv);
        mCanInviteNum = (TextView) findViewById(R.id.can_invite_number_tv);
        mInviteAction = (TextView) findViewById(R.id.invite_tv);
        mIndexBar = (IndexBar) findViewById(R.id.index_bar);
        mTvLetter = (TextView) findViewById(R.id.tv_latter);
        mInviteAction.setOnClickListener(this);
        // 可邀请数量
        canInviteCount = MAX_NUMBER - mInvitedCount;
        // Free slots are fixed here from the intent count: with 30 already invited, 100 - 30 gives
        // 70, and both invite and isCanInvite compare the number of picks against this value.
        mCanInviteNum.setText("" + canInviteCount);
        // The picked list starts empty, so the counter starts at 0.
        showInvitedCount(NOT_MEMBER);
        mHasInviteAdapter = new HasInviteListAdapter(new ArrayList<PinYinUser>());
        mHasInviteAdapter.setCallback(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mHasInviteRecyclerView.setLayoutManager(manager);
        mHasInviteRecyclerView.setAdapter(mHasInviteAdapter);
        mFriendsAapter = new InviteFriendsListAdapter();
        mFriendsAapter.setInviteListener(this);
        mFriendListView.setAdapter(mFriendsAapter);
        mFriendListView.setAutoLoadEnable(false);
        mFriendListView.setPullLoadEnableStrictly(false);
        mFriendListView.setPullRefreshEnable(false);

        // Index letters come from a string array resource, in resource order.
        mPinYinStr = getResources().getStringArray(R.array.pinYinIndex);
        for (String STR : mPinYinStr) {
            mLetters.add(STR);
        }
        mIndexBar.setLetters(mLetters);
        mIndexBar.setOnLetterChangeListener(new IndexBar.OnLetterChangeListener() {

            @Override
            public void onLetterChange(int lastpostion, String str) {
                showTextView(str);
                // Scans the sorted friends in order and scrolls to the first one whose pinyin
                // starts with the touched letter; if none matches, the list stays where it is.
                for(int i = 0; i < mUserInfos.size(); i++){
                    char ch = mUserInfos.get(i).getPinyin().charAt(0);
                    String pinyin = String.valueOf(ch);
                    if (TextUtils.equals(str, pinyin)) {
                        mFriendListView.setSelection(i);
                        break;
                    }
                }
            }
        });
        Log.d("info", "initView: " + (mIndexBar.getVisibility() == View.VISIBLE));
    }


    /**
     * Enables the invite button only for 1 to canInviteCount picks; with 70 free slots, 0 or 71
     * picks disable it and 70 picks enable it.
     */
    private void isCanInvite() {
        if (mInviteIds.size() > canInviteCount || mInviteIds.size() <= NOT_MEMBER) {
            // 不可邀请
            mInviteAction.setEnabled(false);
        } else {
            // 可以邀请
            mInviteAction.setEnabled(true);
        }
    }

    /**
     * 显示已邀请数量
     * @param count
     */
    private void showInvitedCount(int count) {
        mHasInviteNum.setText("" + count);
    }

    /**
     * 打开邀请页
     * @param context
     * @param team
     * @param invitedCount
     * @param userIds 已在球队中人员的id
     * @param params CREATE_TEAM_INVITE 或 ONLY_INVITE
     */

    public static void startActivity(Context context, Team team, int invitedCount, ArrayList<String> userIds, int params) {
        // The team goes under the key "data", which onCreate reads back as a Parcelable.
        Intent intent = new Intent(context, InviteTeamMemberActivity.class);
        intent.putExtra("data", team);
        intent.putExtra(KEY_NUMBER, invitedCount);
        intent.putExtra(KEY_TYPE, params);
        intent.putStringArrayListExtra(KEY_USER_IDS, userIds);
        context.startActivity(intent);
    }

    /**
     * Refreshes the picked list and sets the shown count to the number of picks, replacing the
     * count that came from the intent.
     */
    private void updateAdapter() {
        mHasInviteAdapter.notifyDataSetChanged();
        mInvitedCount = mInviteIds.size();
        showInvitedCount(mInvitedCount);
    }

    @Override
    public void cancel(View v, int position) {
        // Called from the friend list: the user at this position leaves the picked list and their
        // id leaves mInviteIds, then the button state and counter are refreshed.
        PinYinUser pinYinUser = mFriendsAapter.get(position);
        mHasInviteAdapter.delItem(pinYinUser);
        mInviteIds.remove(pinYinUser.getUser().getId());
        isCanInvite();
        updateAdapter();
    }

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it touches views; the empty panel shows when there
                // is no adapter or it has no rows, and pull-to-load is then turned off.
                boolean empty = (mFriendsAapter == null || mFriendsAapter.getCount() == 0);
                showView(R.id.EmptyPanel, empty);
                if (empty) {
                    mFriendListView.setPullLoadEnableStrictly(false);
                }

            }
        });
    }

    @Override
    public void delete(View v, int position, PinYinUser pinYinUser) {
        // Called from the picked list: the same user is also passed to the friends adapter's
        // updateInviteStatus so that list's row changes too, and the counter is updated inline
        // instead of through updateAdapter.
        mHasInviteAdapter.delItem(pinYinUser);
        mFriendsAapter.updateInviteStatus(pinYinUser);
        mInviteIds.remove(pinYinUser.getUser().getId());
        mInvitedCount = mInviteIds.size();
        showInvitedCount(mInvitedCount);
        isCanInvite();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.invite_member_title));
    }

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            // Created only once, with the team read from the intent, so this must run after
            // onCreate has read the extras.
            mViewModel = new TeamViewModel(this, mTeamDetailInfo);
        }
        // Loading stays visible until TASK_GET_USER_INFO, an empty id list or a failure hides it.
        showLoading();
        // 获取好友id列表
        mViewModel.getFriendIds();
    }

    @Override
    public void invite(View v, int position) {
        PinYinUser pinYinUser = mFriendsAapter.get(position);
        // The id is added before the limit check; with 70 free slots the 71st pick exceeds
        // canInviteCount, so the adapter status is reverted, the id removed again and a toast
        // shown instead of adding to the picked list.
        mInviteIds.add(pinYinUser.getUser().getId());
        if (mInviteIds.size() > canInviteCount) {
            showToast(getString(R.string.invite_member_than_limit));
            // 如果名额不够，则去除
            mFriendsAapter.updateInviteStatus(pinYinUser);
            mInviteIds.remove(pinYinUser.getUser().getId());
        } else {
            // 加入已邀列表
            mHasInviteAdapter.addItem(pinYinUser);
            updateAdapter();
        }
        isCanInvite();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_tv:
                if (mTeamDetailInfo != null) {
                    // Builds one team-scoped invitation carrying every picked id; the result comes
                    // back as TASK_INVITE_MEMBER in onExecuteSuccess.
                    if ((mInviteIds != null ? mInviteIds.size() : 0) > 0) {
                        AddOperateParam addOperateParam = new AddOperateParam();
                        addOperateParam.setType("invitation");
                        addOperateParam.setScope("team");
                        addOperateParam.setScopeId(mTeamDetailInfo.getId());
                        addOperateParam.setIds(mInviteIds);
                        mViewModel.addOperate(addOperateParam, TASK_INVITE_MEMBER);
                    } else {
                        showToast("请选择邀请对象");
                    }
                } else {
                    showToast("球队信息为空");
                    Log.w("info", "rightTextClick: TeamDetailINfo is null");
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_team_member);
        Intent intent = getIntent();
        mTeamDetailInfo = (Team) intent.getParcelableExtra("data");
        // Missing extras default to 0 invited and ONLY_INVITE.
        mInvitedCount = intent.getIntExtra(KEY_NUMBER, 0);
        mType = intent.getIntExtra(KEY_TYPE, ONLY_INVITE);
        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra(KEY_USER_IDS);
        if (stringArrayListExtra != null) {
            mMemberUserIdsList.addAll(stringArrayListExtra);
        }
        // Creating a team shows a next text button in the action bar; a plain invite shows the
        // left image instead.
        switch (mType) {
            case CREATE_TEAM_INVITE:
                setRightText(getString(R.string.invite_member_next));
                // 显示下一步按钮
                showRightText();
                break;
            case ONLY_INVITE:
                showLeftImage();
                break;
        }
        // initView must follow the extras because it derives canInviteCount from mInvitedCount,
        // and must precede initViewModel because the data callbacks fill its adapters.
        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(int command, Throwable failReason) {
        // Any failed command ends loading and re-checks emptiness so the empty panel can appear.
        hideLoading();
        showError(failReason);
        checkEmpty();
    }

    @Override
    public void onExecuteSuccess(int command, Object... results) {
        switch (command) {
            case TASK_GET_USER_IDS:
                mUserIds.addAll((List<String>) results[0]);
                // The size check is made on the raw id list, before current members are removed.
                if (mUserIds.size() > 0) {
                    /**
                     * 如果是已经在球队里面的人去邀请好友，则好友列表中要做去重处理
                     */
                    Iterator<String> iterator = mUserIds.iterator();
                    while(iterator.hasNext()){
                        String userId = iterator.next();
                        if (mMemberUserIdsList.contains(userId)) {
                            iterator.remove();
                        }
                    }
                    /**
                     * 获取好友详细信息
                     */
                    mViewModel.getFriendsInfos(mUserIds);
                } else {
                    hideLoading();
                    checkEmpty();
                }
                break;
            case TASK_GET_USER_INFO:
                hideLoading();
                if (results.length > 0) {
                    mUserInfos.addAll((List<PinYinUser>) results[0]);
                    // Sorted by PinYinUser's natural ordering; the index bar scans this same list,
                    // so letter jumps follow this order.
                    Collections.sort(mUserInfos);
                    mFriendsAapter.setData(mUserInfos);
                    mFriendsAapter.notifyDataSetChanged();
                }
                checkEmpty();
                break;
            case TASK_INVITE_MEMBER:
                showToast(getString(R.string.invite_member_invite_success));
                // 来自创建球队时跳转到球队详情页，否则关闭页面
                switch (mType) {
                    case CREATE_TEAM_INVITE:
                        goTeamDetail();
                        break;
                    case ONLY_INVITE:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStartExecuting(int command) {

    }

    @Override
    public void rightTextClick(TextView right) {
        super.rightTextClick(right);
        // Only the CREATE_TEAM_INVITE entry acts on the right text, skipping the invite and going
        // to team detail; ONLY_INVITE adds nothing beyond the base handling.
        switch (mType) {
            case CREATE_TEAM_INVITE:
                goTeamDetail();
                break;
            case ONLY_INVITE:

                break;
        }
    }

    protected void showTextView(String str) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(str);
        // Pending hides are cancelled first, so quick letter changes keep the bubble up until 600
        // ms after the last one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.INVISIBLE);
            }
        }, 600);
    }
}
