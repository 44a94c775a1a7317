/*
 * Shows either a team's members or its pending join applications in one swipe list, and handles
 * delete, agree and reject on those rows. The mode depends on whether a Team arrives in the launch
 * intent. Each action sends a request through TeamViewModel, and the result comes back to
 * onExecuteSuccess keyed by task code. The row being acted on is kept in a field so the callback
 * can remove it from mInfoList, the list shared with the adapter. Member mode loads members
 * directly. Application mode first fetches the team by id and then its apply records. Adding or
 * removing a member also updates the locally stored team count and member through dispatchEvent,
 * which then dispatches an app event.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.pelvovio.data.bean.operate.AuditOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.bean.team.AddTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.http.HttpKeys;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.view.adapter.team.TeamMemberManagerAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.utils.CoverSameOperateUtil;
import com.torletor.SocialContext;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the TeamViewModel observer, the adapter's item click and agree callback, and the event
 * handler for user info changes while in member mode.
 */
public class TeamMemberManagerActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver, ItemClickListener, TeamMemberManagerAdapter.AgreeAddTeamCallBack,EventHandler {

    /**
     * Mode values for mType: onCreate picks MEMBER_MANAGER when a Team extra is present and
     * ADD_APPLY when it is not.
     */
    public static final int MEMBER_MANAGER = 1;
    public static final int ADD_APPLY = 2;
    public static final int CAPTAIN      = 3;

    private SwipeMenuListView mListView;
    private TeamMemberManagerAdapter mAdapter;
    private TeamViewModel mViewModel;
    private TextView mNoDataHintTV;

    private int mType;
    private Team mTeam;
    private String mTeamId;
    /**
     * Rows behind the adapter: TeamMember entries in member mode and OperateRecord entries in
     * application mode. Members accepted while in member mode are added to it as well.
     */
    private List mInfoList;
    private List<TeamMember> mMemberDetailInfos;
    private List<OperateRecord> mRecordInfos;
    private OperateRecord mAgreeRecordDetailInfo;//同意操作的一条记录
    private OperateRecord mDeleteRecordDetailInfo;//拒绝操作的一条记录
    /**
     * Set when a delete is confirmed, then read again by TASK_DELETE_MEMBER and
     * dispatchEvent(false) to remove the row and the stored member.
     */
    private TeamMember mDeleteMemberDetailInfo;
    /**
     * Member returned by TASK_ADD_MEMBER; dispatchEvent(true) writes it to local storage.
     */
    private TeamMember mNewMemberDetailInfo;

    /**
     * Second step of agreeing: builds the add request from the audited record. The record's id is
     * the operation id, its creator is the user to add and its scope id is the team.
     */
    private void addMember() {
        AddTeamMemberParam param = new AddTeamMemberParam();
        param.setOperationId(mAgreeRecordDetailInfo.getId());
        param.setUserId(mAgreeRecordDetailInfo.getCreator());
        param.setTeamId(mAgreeRecordDetailInfo.getScopeId());
        mViewModel.addTeamMember(param);
    }

    /**
     * Agree is two round trips. The audit goes first with TASK_AGREE_ADD_TEAM, and its success
     * triggers addMember. Its success (TASK_ADD_MEMBER) then updates the list. The loading shown
     * here is hidden on that success or on failure.
     */
    private void agreeApply(final int position) {
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.confirmLayout:
                        showLoading();
                        // Read from mInfoList only on confirm and kept in a field, because
                        // addMember and the TASK_ADD_MEMBER handler both need it after their
                        // requests return.
                        mAgreeRecordDetailInfo = (OperateRecord) mInfoList.get(position);
                        if (mAgreeRecordDetailInfo != null) {
                            // Status 2 marks the audit as an agree; the TASK_AGREE_ADD_TEAM tag
                            // routes its success to addMember.
                            disposeOperate(mAgreeRecordDetailInfo, 2, TASK_AGREE_ADD_TEAM);
                        } else {
                            showToast(getString(R.string.not_valid_operation_record));
                        }
                        break;
                }
                // Both confirm and cancel close the dialog, but only confirmLayout sends a
                // request.
                dialog.dismiss();
            }
        };
        showHintDialog(listener, getString(R.string.sure_agree_apply_add_team));
    }

    private void deleteMember(final int position) {
        CommonDialog.OnClickListener deleteMember = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.confirmLayout:
                        // The cast expects rows with the delete menu to be TeamMember entries; the
                        // field lets TASK_DELETE_MEMBER remove this same object later.
                        mDeleteMemberDetailInfo = (TeamMember) mInfoList.get(position);
                        if (mDeleteMemberDetailInfo != null) {
                            mViewModel.deleteMember(mDeleteMemberDetailInfo.getId(), mDeleteMemberDetailInfo.getTeamId(), mDeleteMemberDetailInfo.getUserId());
                        } else {
                            showToast("无效成员");
                        }
                        break;
                }
                dialog.dismiss();
            }
        };
        showHintDialog(deleteMember, getString(R.string.add_team_delete_member));
    }

    /**
     * Sends the audit of a join application for the record's team and creator. Callers pass status
     * 2 to agree and 1 to reject, and the tag comes back as the result code in onExecuteSuccess.
     */
    private void disposeOperate(OperateRecord record, int status, int tag) {
        AuditOperateParam auditRecordDetailInfo = new AuditOperateParam();
        auditRecordDetailInfo.setScope("team");
        auditRecordDetailInfo.setScopeId(record.getScopeId());
        auditRecordDetailInfo.setType("apply");
        auditRecordDetailInfo.setCreator(record.getCreator());
        auditRecordDetailInfo.setStatus(status);
        mViewModel.disposeOperateRecord(auditRecordDetailInfo, tag);
    }

    private void initView() {

        mListView = (SwipeMenuListView)findViewById(R.id.member_lv);
        mNoDataHintTV = (TextView) findViewById(R.id.no_data_tv);
        if (mType == MEMBER_MANAGER) {
            mNoDataHintTV.setText("暂无球队成员");
        } else {
            mNoDataHintTV.setText(getString(R.string.sure_not_apply));
        }

        // The menu depends on the row's view type from the adapter. Type 1 gets a delete item,
        // type 2 gets a reject item and any other type gets no items.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.RED));
                item1.setWidth((int) getResources().getDimension(R.dimen.member_manager_delete_w));
                item1.setTitle(R.string.member_manager_delete);
                item1.setTitleColor(getResources().getColor(R.color.text_white_fg));
                item1.setTitleSize(15);
                menu.addMenuItem(item1);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.RED));
                item1.setWidth((int) getResources().getDimension(R.dimen.member_manager_delete_w));
                item1.setTitle(R.string.member_manager_reject);
                item1.setTitleColor(getResources().getColor(R.color.text_white_fg));
                item1.setTitleSize(15);
                menu.addMenuItem(item1);
            }

            @Override
            public void create(SwipeMenu menu) {
                int menuType = menu.getViewType();
                switch (menuType) {
                    case 1:
                        createMenu1(menu);
                        break;
                    case 2:
                        createMenu2(menu);
                        break;
                }
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // Switches on the same view type as the creator, so a delete item always leads to
        // deleteMember and a reject item to rejectApply for the swiped position.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                int menuType = menu.getViewType();
                switch (menuType) {
                    case 1:
                        deleteMember(position);
                        break;
                    case 2:
                        rejectApply(position);
                        break;
                }
                return false;
            }
        });

        mAdapter = new TeamMemberManagerAdapter();
        mAdapter.setmAgreeAddTeamCallBack(this);
        mAdapter.setItemClickListener(this);
        mAdapter.setTeam(mTeam);
        mListView.setAdapter(mAdapter);
        // initViewModel runs after initView, so this list exists before any load result is added
        // to it.
        mInfoList = new ArrayList();
    }

    /**
     * Runs only once mTeam is known, which in application mode happens after
     * TASK_GET_TEAM_INFO_BY_IDS. Asks for the team's apply records sorted ascending by
     * create_time.
     */
    private void queryAddTeamApply() {
        if (mTeam != null) {
            SearchOperateParam searchRecordParam = new SearchOperateParam();
            searchRecordParam.setScope("team");
            searchRecordParam.setScopeId(mTeamId);
            searchRecordParam.setType("apply");
            searchRecordParam.setKeyword("create_time");
            searchRecordParam.setSort(HttpKeys.SORT_ASC);
            searchRecordParam.setLimit(0);
            mViewModel.getAddTeamApplyInfo(searchRecordParam);
        }
    }

    private void queryMemberInfo() {
        SearchTeamMemberParam searchDetailInfoParam = new SearchTeamMemberParam();
        searchDetailInfoParam.setTeamId(mTeamId);
        mViewModel.getTeamMember(searchDetailInfoParam);
    }

    /**
     * Wraps the single team id in a list for the lookup by ids; the result comes back as
     * TASK_GET_TEAM_INFO_BY_IDS.
     */
    private void queryTeamInfo() {
        SearchTeamParam param = new SearchTeamParam();
        List<String> idList = new ArrayList<>();
        idList.add(mTeamId);
        param.setIds(idList);
        mViewModel.getTeamByIds(param);
    }

    private void rejectApply(final int position) {
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.confirmLayout:
                        mDeleteRecordDetailInfo = (OperateRecord) mInfoList.get(position);
                        if (mDeleteRecordDetailInfo != null) {
                            // Status 1 marks the audit as a reject; unlike agree, this path shows
                            // no loading.
                            disposeOperate(mDeleteRecordDetailInfo, 1, TASK_REJECT_ADD_TEAM);
                        } else {
                            showToast(getString(R.string.not_valid_operation_record));
                        }
                        break;
                }
                dialog.dismiss();
            }
        };

        showHintDialog(listener, getString(R.string.sure_refuse_apply_add_team));
    }

    /**
     * One confirm dialog serves agree, reject and delete. Only the title changes; the confirm and
     * cancel labels reuse the team dismissal strings.
     */
    private void showHintDialog(CommonDialog.OnClickListener onClickListener, String title) {
        CommonDialog dialog = new CommonDialog(this, onClickListener);
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, title);
        dialog.setText(R.id.confirm_tv, getString(R.string.team_more_dismiss_team_sure));
        dialog.setText(R.id.cancel_tv, getString(R.string.team_more_dismiss_team_cancel));
        dialog.show();
    }

    /**
     * onCreate reads back the "data" and "id" extras. Passing a null team opens the screen in
     * application mode for teamId.
     */
    public static void startActivity(Context context, Team teamDetailInfo, String teamId) {
        Intent intent = new Intent(context, TeamMemberManagerActivity.class);
        intent.putExtra("data", teamDetailInfo);
        intent.putExtra("id", teamId);
        context.startActivity(intent);
    }

    @Override
    public void agree(View view, int position) {
        agreeApply(position);
    }

    /**
     *  成员有变动时,将会在本地间隔存一份, 区分增加or 删除
     * @param isAdd
     */
    public void dispatchEvent(boolean isAdd) {
       Event event;
        // Reads mNewMemberDetailInfo or mDeleteMemberDetailInfo, so it must run only after
        // TASK_ADD_MEMBER or TASK_DELETE_MEMBER has set them. The count moves by one: a team
        // number of 5 becomes 6 on add and 4 on delete.
        if(isAdd){
             mTeam.setTeamNumber(mTeam.getTeamNumber() + 1);
             TeamMemberAccess.getInstance().insertOrReplace(mNewMemberDetailInfo);
             event = new Event(AppEvent.GROUP_MEMBER_ADDED);
        }else {
            mTeam.setTeamNumber(mTeam.getTeamNumber() - 1);
            TeamMemberAccess.getInstance().deleteById(mDeleteMemberDetailInfo);
             event = new Event(AppEvent.GROUP_MEMBER_REDUCED);
        }
        // Saved after the count change, so the stored team carries the new number before listeners
        // see the member event.
        TeamAccess.getInstance().insertOrReplace(mTeam);
        // The event carries only its type, either GROUP_MEMBER_ADDED or GROUP_MEMBER_REDUCED.
        AppEventHub.getInstance().dispatch(event);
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
    public int handle(Event event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        return 0;
    }

    @Override
    public void handleItemClick(View view, int position, int tag) {
        String userId = null;
        Object obj =  mAdapter.get(position);

        if ( obj instanceof TeamMember) {
            userId  =  ((TeamMember) obj).getUserId();
        }else if(obj instanceof OperateRecord){
            userId = ((OperateRecord) obj).getCreator();
        }
        if(userId != null){
            SocialNavigator.getInstance().goUserHome(this, userId);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new TeamViewModel(this, mTeam);
        }
        showLoading();
        switch (mType) {
            case MEMBER_MANAGER:
                queryMemberInfo();
                break;
            case ADD_APPLY:
                queryTeamInfo();
                break;
        }
    }

    /**
     * Checks the current user against the team object when there is one, and otherwise against the
     * team id alone.
     */
    protected boolean isTeamAdmin(){
        if(mTeam != null) {
            return TeamMatchHelper.isTeamAdmin(mTeam, SocialContext.getInstance().getCurrentUserId());
        }else{
            return TeamMatchHelper.isTeamAdmin(mTeamId, SocialContext.getInstance().getCurrentUserId());
        }
    }

    @Override
    public void onClick(View v) {
        // The right-hand text reopens this screen with only the team id, so the new instance runs
        // in application mode.
        switch (v.getId()){
            case R.id.TV_Right:
                startActivity(this,null, mTeamId);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_manager);

        Intent startIntent = getIntent();
        mTeam = startIntent.getParcelableExtra("data");
        mTeamId = startIntent.getStringExtra("id");

        // With no Team extra the screen uses application mode. The team id then comes from the
        // "id" extra, or from the navigation uri's team_id parameter when that extra is absent.
        if(mTeam == null){
            Uri  uri = DataUtils.checkNavigateUri(startIntent.getData());
            if(mTeamId == null && uri != null) {
                mTeamId = uri.getQueryParameter("team_id");
            }
            mType = ADD_APPLY;
        }else{
            mType = MEMBER_MANAGER;
        }

        // With neither a team nor an id there is nothing to load, so the screen closes before any
        // view or view model is set up.
        if(mTeam == null && TextUtils.isEmpty(mTeamId)){
            showToast("缺少球队信息");
            finish();
            return;
        }
        // In member mode without an id, the team's own id is used, so every later query can rely
        // on mTeamId.
        if(TextUtils.isEmpty(mTeamId)) {
            mTeamId = mTeam.getId();
        }

        hideRightText();

        if (MEMBER_MANAGER == mType) {
            setTitleText(getString(R.string.member_manager_title));
            // Only team admins in member mode see the link to join applications.
            if(isTeamAdmin()){
                setRightText("入队申请");
                showRightText();
            }
        } else {
            setTitleText(getString(R.string.add_team_title));
        }
        // initView must come before initViewModel, because loading starts there and its results
        // are added to mInfoList.
        initView();
        initViewModel();

        // onDestroy mirrors this: it unregisters only in the same mode.
        if(MEMBER_MANAGER == mType){
            AppEventHub.getInstance().register(this,AppEvent.TYPE_USER_INFO_CHANGED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(MEMBER_MANAGER == mType){
            AppEventHub.getInstance().unregister(this);
        }

    }
    @Override
    public void onExecuteFail(int code, final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showError(error);
            }
        });
    }

    @Override
    public void onExecuteSuccess(int code, Object... result) {
        switch (code) {
            case TASK_GET_MULTI_MEMBER:
                hideLoading();
                if (result.length > 0) {
                    mMemberDetailInfos = (List<TeamMember>) result[0];
                    //将队长放到第一位
                    String captain = mTeam.getCaptain();
                    int size = mMemberDetailInfos == null ? 0 : mMemberDetailInfos.size();
                    // Captain reorder example: with members A, B, C and captain B, B is found at
                    // index 1, removed and inserted at 0, giving B, A, C. A captain already first,
                    // or not in the list, leaves the order unchanged.
                    for (int i = 0; i < size; i++) {
                        TeamMember captainMember = mMemberDetailInfos.get(i);
                        if (TextUtils.equals(captainMember.getUserId(), captain)) {
                            if (i > 0) {
                                captainMember = mMemberDetailInfos.remove(i);
                                mMemberDetailInfos.add(0, captainMember);
                            }
                            break;
                        }
                    }
                    if (mMemberDetailInfos != null) {
                        mInfoList.addAll(mMemberDetailInfos);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty member result only skips setting adapter data; unlike the
                        // application path, it does not switch to the no-data hint.
                        if (mInfoList.size() > 0) {
                            mAdapter.setData(mInfoList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case TASK_GET_TEAM_INFO_BY_IDS:
                if (result.length > 0) {
                    List<Team> teamDetailInfos = (List<Team>) result[0];
                    // Only the first team in the result is used, and loading stays shown while the
                    // apply records are fetched.
                    mTeam = teamDetailInfos.get(0);
                    queryAddTeamApply();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showToast(getString(R.string.not_teamInfo));
                        }
                    });
                }
                break;
            case TASK_GET_ADD_TEAM_APPLY:
                if (result.length > 0) {
                    List<OperateRecord> operateRecordInfos = (List<OperateRecord>) result[0];
                    // The records pass through CoverSameOperateUtil.coverJoinTeamOperate, and the
                    // list it returns is what fills the rows.
                    mRecordInfos = CoverSameOperateUtil.coverJoinTeamOperate(operateRecordInfos);
                    mInfoList.addAll(mRecordInfos);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (mInfoList.size() > 0) {
                            mAdapter.setData(mInfoList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mListView.setVisibility(View.GONE);
                            mNoDataHintTV.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case TASK_AGREE_ADD_TEAM:
                // The audit succeeded, so the second request adds the member; its result arrives
                // as TASK_ADD_MEMBER.
                addMember();
                break;
            case TASK_ADD_MEMBER:
                hideLoading();
                // The agreed record leaves the list. In member mode the new member takes a row;
                // application mode only drops the record.
                mInfoList.remove(mAgreeRecordDetailInfo);
                mNewMemberDetailInfo = (TeamMember) result[0];
                switch (mType) {
                    case ADD_APPLY:
                        break;
                    case MEMBER_MANAGER:
                        mInfoList.add(mNewMemberDetailInfo);
                        break;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        // When the last application is handled, the list is swapped for the
                        // no-data hint.
                        if (mInfoList.size() == 0) {
                            mListView.setVisibility(View.GONE);
                            mNoDataHintTV.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Raises the team count, stores the new member and dispatches GROUP_MEMBER_ADDED.
                dispatchEvent(true);
                break;
            case TASK_REJECT_ADD_TEAM:
                // A rejection only removes the record row; no stored team data changes and no
                // event is dispatched.
                mInfoList.remove(mDeleteRecordDetailInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case TASK_DELETE_MEMBER:
                // The delete result is handled entirely on the UI thread, so the row removal and
                // dispatchEvent(false) run together.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lowers the team count, deletes the stored member and dispatches
                        // GROUP_MEMBER_REDUCED after the row is gone.
                        mInfoList.remove(mDeleteMemberDetailInfo);
                        mAdapter.notifyDataSetChanged();
                        dispatchEvent(false);
                    }
                });
                break;
        }
    }

    @Override
    public void onStartExecuting(int code) {

    }

    @Override
    public void rightTextClick(TextView rightTV) {
        super.rightTextClick(rightTV);
        // Same navigation as the TV_Right click: opens the application list for mTeamId.
        startActivity(this,null,mTeamId);

    }

}
