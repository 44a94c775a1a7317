/*
 * Lets a captain hand the captain role to another member and, optionally, leave the team
 * afterwards. The team, the captain's member record and the exit flag come from the intent.
 * initViewModel loads the members at once, and the captain is removed from the list shown. Tapping
 * a member opens a confirm dialog that sends transferTeam. On success the screen either stores and
 * broadcasts the new team and finishes, or, when exiting, sends an exit request whose success
 * clears the team through ExitTeamHelper.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.presentation.view.adapter.team.TransferCaptainAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.utils.ExitTeamHelper;
import com.torletor.SocialContext;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/*转让队长*/
public class TransferCaptainActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver, ItemClickListener {
    private static final String KEY_IS_EXIT = "exit";

    private TeamMember mCaptainInfo;//队长球员信息
    private Team mTeamDetailInfo;//球队信息
    private List<TeamMember> mTeamMemberList;//球员列表
    /**
     * Chosen by the caller in startActivity; it picks the dialog title and decides whether a
     * transfer is followed by exitTeam.
     */
    private boolean isExit; //是否为退出球队

    private TransferCaptainAdapter mAdapter;
    private TeamViewModel mViewModel;
    private ListView mLV;

    private void initView() {
        mLV = (ListView) findViewById(R.id.member_list);
        mAdapter = new TransferCaptainAdapter(this);
        mAdapter.setItemClickListener(this);
        mLV.setAdapter(mAdapter);
    }

    /**
     * Both titles lead to the same action. On confirm, the member at position in mTeamMemberList,
     * the list given to the adapter, is sent to transferTeam by user id, and any click dismisses
     * the dialog. Loading shown before the request stays until a result arrives.
     */
    private void showExitOrTransferHint(String title, final int position) {
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View contentView, Dialog dialog) {
                switch (contentView.getId()) {
                    case R.id.confirmLayout:
                        showLoading();
                        TeamMember info = mTeamMemberList.get(position);
                        mViewModel.transferTeam(mTeamDetailInfo.getId(), info.getUserId());
                        break;
                }
                dialog.dismiss();
            }
        };
        CommonDialog dialog = new CommonDialog(this, listener);
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, title);
        dialog.setText(R.id.confirm_tv, getString(R.string.team_more_dismiss_team_sure));
        dialog.setText(R.id.cancel_tv, getString(R.string.team_more_dismiss_team_cancel));
        dialog.show();
    }

    private void showMemberList(Object[] data) {
        if (mTeamMemberList == null) {
            mTeamMemberList = new ArrayList<>();
        } else {
            mTeamMemberList.clear();
        }

        // The first result body is taken as the member list. Earlier entries are cleared first, so
        // a reload does not duplicate members.
        mTeamMemberList.addAll((List<TeamMember>) data[0]);

        // Drops the member whose user id equals the team's captain id, so the captain is not
        // offered as a choice. The loop stops right after the removal, because continuing to
        // iterate after remove would throw ConcurrentModificationException.
        for (TeamMember info : mTeamMemberList) {
            if (TextUtils.equals(mTeamDetailInfo.getCaptain(), info.getUserId())) {
                mTeamMemberList.remove(info);
                break;
            }
        }

        mAdapter.setData(mTeamMemberList);
        mAdapter.notifyDataSetChanged();
    }

    /*转让队长
    *@param team,teamMember,isExit是否为退出球队*/
    public static void startActivity(Context activity, Team team, TeamMember teamMember, boolean isExit) {
        // Started without a result; the team goes under "data", the captain under "extra_data" and
        // the exit flag under KEY_IS_EXIT.
        Intent intent = new Intent(activity, TransferCaptainActivity.class);
        intent.putExtra("data", team);
        intent.putExtra("extra_data", teamMember);
        intent.putExtra(KEY_IS_EXIT, isExit);
        activity.startActivity(intent);
    }

    /**
     * Stores the team object returned by TASK_TRANSFER_TEAM, then broadcasts GROUP_TRANSFER_OWNER
     * with it under "data" so other screens see the new captain.
     */
    private void transferSuccess() {
        hideLoading();
        showToast(getString(R.string.operate_success));

        TeamAccess.getInstance().insertOrReplace(mTeamDetailInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", mTeamDetailInfo);
        Event event = new Event(AppEvent.GROUP_TRANSFER_OWNER, bundle);
        AppEventHub.getInstance().dispatch(event);

        finish();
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
    public void handleItemClick(View view, int position, int resId) {
        if (isExit) {
            showExitOrTransferHint(getString(R.string.transfer_team_title_and_exit), position);
        } else {
            showExitOrTransferHint(getString(R.string.sure_add_team_agree_apply), position);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.transfer_team_title));
    }

    @Override
    protected void initViewModel() {
        if (null == mViewModel) {
            mViewModel = new TeamViewModel(this, mTeamDetailInfo);
        }

        // Members are requested as soon as the view model exists, and the result comes back as
        // TASK_GET_MULTI_MEMBER. The loading shown here is hidden in either result callback.
        showLoading();
        SearchTeamMemberParam searchTeamMemberParam = new SearchTeamMemberParam();
        searchTeamMemberParam.setTeamId(mTeamDetailInfo.getId());
        searchTeamMemberParam.setLimit(0);
        mViewModel.getTeamMember(searchTeamMemberParam);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_team);

        Intent intent = getIntent();
        mTeamDetailInfo = intent.getParcelableExtra("data");
        mCaptainInfo = intent.getParcelableExtra("extra_data");
        // A missing exit flag defaults to false, which means a plain transfer.
        isExit = intent.getBooleanExtra(KEY_IS_EXIT, false);

        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(int commandId, Throwable error) {
        hideLoading();

        // A failed member load shows its own toast instead of the error; all other failures,
        // transfer and exit included, go to showError.
        if (TASK_GET_MULTI_MEMBER == commandId) {
            showToast("数据加载失败");
            return;
        }

        showError(error);
    }

    @Override
    public void onExecuteSuccess(int commandId, Object... resultBodies) {
        switch (commandId) {
            case TASK_GET_MULTI_MEMBER:
                hideLoading();
                // An empty result array shows a toast saying there are no other players; otherwise
                // the shown list is replaced.
                if (resultBodies.length > 0) {
                    showMemberList(resultBodies);
                } else {
                    showToast("暂无其他球员");
                }
                break;
            case TASK_TRANSFER_TEAM://转让队长后
                // When exiting, the exit request runs after the transfer, using the team returned
                // by the server. Loading stays visible until TASK_EXIT_TEAM arrives.
                if (resultBodies.length > 0) {
                    mTeamDetailInfo = (Team) resultBodies[0];
                    if (isExit) {
                        mViewModel.exitTeam(mCaptainInfo.getId(), mTeamDetailInfo.getId(), SocialContext.getInstance().getCurrentUserId());
                    } else {
                        transferSuccess();
                    }
                }
                break;
            case TASK_EXIT_TEAM:
                hideLoading();
                showToast(getString(R.string.operate_success));
                // The exit path never calls transferSuccess, so the team is neither written to
                // TeamAccess nor broadcast with GROUP_TRANSFER_OWNER; ExitTeamHelper gets the team
                // returned by the transfer.
                ExitTeamHelper.exitTeamClearDispatch(mTeamDetailInfo);
                finish();
                break;
        }
    }

    /**
     * Left empty, and the base version is not called; this screen shows loading itself before
     * loading members and before the transfer.
     */
    @Override
    public void onStartExecuting(int commandId) {

    }
}
