/*
 * Captain's "more" screen for a team handed in with the captain's member record, offering edit,
 * captain transfer and team dismissal. Dismissal asks for confirmation, then goes through
 * TeamViewModel. Success of TASK_DISMISS_TEAM shows a toast, passes the team to
 * ExitTeamHelper.exitTeamClearDispatch and finishes. Pressing back returns the member record with
 * RESULT_OK to the screen that started this one for a result.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.utils.ExitTeamHelper;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;

/*我的-球队-更多(队长身份)*/
public class TeamMoreForCaptainActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver {

    private Team mTeamInfo;//球队信息
    private TeamMember mMemberInfo;//队长的球员信息

    private TextView mTeamName;

    private TeamViewModel mViewModel;

    /*
     * data 球队实体 extra_data 球员实体传入此页面
     **/
    public static void startActivity(Activity activity, Team team, TeamMember teamMember, int requestCode) {
        // These keys are the ones onCreate reads back.
        Intent intent = new Intent(activity, TeamMoreForCaptainActivity.class);
        intent.putExtra("data", team);
        intent.putExtra("extra_data", teamMember);
        // The caller gets this request code back with the result set in onBackPressed.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_more_for_captain);

        Intent intent = getIntent();
        mTeamInfo = intent.getParcelableExtra("data");
        mMemberInfo = intent.getParcelableExtra("extra_data");

        // Must be found before initViewModel, which writes the team name into it.
        mTeamName = (TextView) findViewById(R.id.team_name);
        findViewById(R.id.edit_team_info_rl).setOnClickListener(this);
        findViewById(R.id.transfer_captain_rl).setOnClickListener(this);
        findViewById(R.id.dismiss_team).setOnClickListener(this);

        // Runs after the views and both extras are in place.
        initViewModel();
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
        setTitleText(getString(R.string.team_more_title));
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        // The model is built once; a later call only refreshes the name.
        if (null == mViewModel) {
            mViewModel = new TeamViewModel(this, mTeamInfo);
        }

        // With no team extra the name stays blank and all three actions do nothing.
        if (null != mTeamInfo) {
            mTeamName.setText(mTeamInfo.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the member like TeamMoreForMemberActivity, so the detail screen keeps its record.
        Intent intent = new Intent();
        intent.putExtra("data", mMemberInfo);
        // Only a back press sets a result; the finish after a dismissal sets none, so the caller
        // then gets RESULT_CANCELED with no data.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_team_info_rl: //编辑球队资料
                if (null != mTeamInfo) EditTeamInfoActivity.startActivity(this, mTeamInfo);
                break;
            case R.id.transfer_captain_rl: //转让队长
                if (null != mTeamInfo) TransferCaptainActivity.startActivity(this, mTeamInfo, mMemberInfo, false);
                break;
            case R.id.dismiss_team: //解散球队
                if (null != mTeamInfo) showDismissHint();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onExecuteFail(int commandId, Throwable error) {
        // Every failed command ends the loading state started with it and shows the error.
        hideLoading();
        showError(error);
    }

    @Override
    public void onExecuteSuccess(int commandId, Object... resultBodies) {
        hideLoading();
        // Other command ids only hide the loading indicator.
        switch (commandId) {
            case TASK_DISMISS_TEAM:
                showToast(getString(R.string.team_more_dismiss_success));
                // The team's data is cleared before the screen closes.
                ExitTeamHelper.exitTeamClearDispatch(mTeamInfo);
                finish();
                break;
        }
    }

    protected void showDismissHint() {
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View contentView, Dialog dialog) {
                switch (contentView.getId()) {
                    case R.id.confirmLayout:
                        // Loading shown here is hidden by onExecuteSuccess or onExecuteFail.
                        showLoading();
                        mViewModel.dismissTeam(mTeamInfo.getId());
                        break;
                }
                // The dialog closes for either button; only confirm sends the request.
                dialog.dismiss();
            }
        };

        CommonDialog dialog = new CommonDialog(this, listener);
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, getString(R.string.team_more_dismiss_team_hint));
        dialog.setText(R.id.confirm_tv, getString(R.string.team_more_dismiss_team_sure));
        dialog.setText(R.id.cancel_tv, getString(R.string.team_more_dismiss_team_cancel));
        dialog.show();
    }
}
