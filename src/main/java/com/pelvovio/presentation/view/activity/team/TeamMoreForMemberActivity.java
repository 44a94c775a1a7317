/*
 * Shows a member's own settings for a team and lets them change them: nickname, shirt number and
 * game position, plus the team code screen and leaving the team. The team and member arrive as
 * intent extras and are replaced by saved state when the activity is recreated. TeamViewModel runs
 * the server requests and reports back through onStartExecuting, onExecuteSuccess and
 * onExecuteFail, keyed by task id. Child screens return through onActivityResult. Each confirmed
 * change is written to the local table and broadcast by updateCacheMemberInfo, and a back press
 * hands the member back to the caller.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.pelvovio.data.bean.team.ModifyTeamMemberParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
import com.pelvovio.presentation.view.activity.own.MyCodeActivity;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.utils.ExitTeamHelper;
import com.torletor.SocialContext;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

/*我的-球队-更多(球员身份)*/
public class TeamMoreForMemberActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver {
    /**
     * Request code for the game-position picker; onActivityResult matches it to read the chosen
     * position code back.
     */
    private static final int REQUEST_LOCATION = 100;
    /**
     * Keys under which onSaveInstanceState stores the member and the team, read back in initView.
     */
    private final String MEMBER_INFO = "member_info";
    private final String TEAM_INFO = "team_info";

    private Team mTeamInfo;//球队信息
    private TeamMember mMemberInfo;//球员信息
    /**
     * Shirt number picked in the number picker but not yet confirmed by the server. It is set in
     * the picker callback and copied into mMemberInfo only when TASK_EDIT_TEAM_OWN_NUM succeeds.
     */
    private String mPendingShirtNumber;

    private TextView mTeamNic;
    private TextView mTeamShirt;
    private TextView mExit;
    private TextView mTeamPosition;
    private TextView mTeamName;
    private RelativeLayout mEditTeamNicRL;
    private RelativeLayout mEditTeamShirtNumRL;
    private RelativeLayout mTeamCodeRL;

    /**
     * Created once in initViewModel with the team; its results arrive through the TeamViewObserver
     * callbacks below, keyed by task id.
     */
    private TeamViewModel mViewModel;

    /*
     * data 球队实体 extra_data 球员实体传入此页面
     **/
    public static void startActivity(Activity activity, Team team, TeamMember teamMember, int requestCode) {
        // The team goes under "data" and the member under "extra_data", the keys onCreate reads;
        // the caller gets the member back for requestCode through the result set in onBackPressed.
        Intent intent = new Intent(activity, TeamMoreForMemberActivity.class);
        intent.putExtra("data", team);
        intent.putExtra("extra_data", teamMember);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_more_for_member);

        Intent intent = getIntent();
        mTeamInfo = intent.getParcelableExtra("data");
        mMemberInfo = intent.getParcelableExtra("extra_data");

        // initView runs before initViewModel because it may overwrite both extras from saved
        // state, and initViewModel then builds the view model and fills the views from whatever
        // values are current.
        initView(savedInstanceState);
        initViewModel();
    }

    private void initView(Bundle bundle) {
        mEditTeamNicRL = (RelativeLayout) findViewById(R.id.edit_team_nic);
        mEditTeamShirtNumRL = (RelativeLayout) findViewById(R.id.team_shirt_num_rl);
        mTeamCodeRL = (RelativeLayout) findViewById(R.id.team_code_rl);
        mTeamNic = (TextView) findViewById(R.id.team_nic);
        mTeamShirt = (TextView) findViewById(R.id.edt_team_shirt_num);
        mTeamPosition = (TextView) findViewById(R.id.team_position);
        mExit = (TextView) findViewById(R.id.exit_team);
        mTeamName = (TextView) findViewById(R.id.team_name);

        mTeamCodeRL.setOnClickListener(this);
        mEditTeamShirtNumRL.setOnClickListener(this);
        mEditTeamNicRL.setOnClickListener(this);
        mExit.setOnClickListener(this);
        findViewById(R.id.Item_GamePosition).setOnClickListener(this);

        // Saved state, when present, replaces the intent extras, so edits made here survive when
        // the activity is recreated.
        if (null != bundle) {
            if (bundle.containsKey(TEAM_INFO)) {
                mTeamInfo = bundle.getParcelable(TEAM_INFO);
            }

            if (bundle.containsKey(MEMBER_INFO)) {
                mMemberInfo = bundle.getParcelable(MEMBER_INFO);
            }
        }
    }

    /**
     * Redraws nickname, shirt number and position from mMemberInfo, which must be non-null. A null
     * shirt number leaves the shirt view's earlier text in place; otherwise the number is followed
     * by the team_more_number string.
     */
    public void fillData() {
        mTeamNic.setText(mMemberInfo.getNickName());
        if (mMemberInfo.getShirtNumber() != null) {
            mTeamShirt.setText(mMemberInfo.getShirtNumber() + getString(R.string.team_more_number));
        }
        mTeamPosition.setText(mMemberInfo.getTeamPosition());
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
        // The null check keeps an existing view model if this runs again; the views are then
        // filled only for whichever of member and team is present.
        if (null == mViewModel) {
            mViewModel = new TeamViewModel(this, mTeamInfo);
        }

        if (null != mMemberInfo) {
            fillData();
        }

        if (null != mTeamInfo) {
            mTeamName.setText(mTeamInfo.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing for any request code; the switch below only
        // runs for other result codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_LOCATION:
                // The picker returns an int code under "data", or -1 if it is absent, and
                // ConvertUtil turns it into display text joined by ",". The text is shown at once
                // and sent to the server, but mMemberInfo only takes it when
                // TASK_EDIT_TEAM_POSITION succeeds.
                int code = data.getIntExtra("data", -1);
                String postionText = ConvertUtil.convertGamePositionText(this, code, ",");
                mTeamPosition.setText(postionText);

                ModifyTeamMemberParam modifyTeamMemberParam = new ModifyTeamMemberParam();
                modifyTeamMemberParam.setPlayerId(mMemberInfo.getId());
                modifyTeamMemberParam.setTeamPosition(postionText);
                mViewModel.modifyTeamOwnInfo(modifyTeamMemberParam, TASK_EDIT_TEAM_POSITION);
                break;
            // TEAM_NIC is the request code used when opening the nickname editor. An empty
            // nickname leaves the member unchanged; otherwise the view and the cache are updated.
            case ModifyTeamOwnNicActivity.TEAM_NIC://获取队内昵称回到此页面，回传昵称
                if (null == data) return;
                String teamNic = data.getStringExtra("team_nic");
                if (!TextUtils.isEmpty(teamNic)) {
                    mMemberInfo.setNickName(teamNic);
                    fillData();
                    updateCacheMemberInfo();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Any back press returns RESULT_OK with the current member under "data", whether or not
        // anything was edited, so the caller receives the changes made here.
        Intent intent = new Intent();
        intent.putExtra("data", mMemberInfo);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_GamePosition:
                // An empty position opens the picker with 0; otherwise ConvertUtil maps the stored
                // text to a picker value. The choice comes back through REQUEST_LOCATION.
                if (null == mMemberInfo) return;
                String teamPosition = mMemberInfo.getTeamPosition();
                int value = TextUtils.isEmpty(teamPosition) ? 0 : ConvertUtil.getGamePositionValue(this, teamPosition);

                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.CHOOSE_LOCATION, value, REQUEST_LOCATION);
                break;
            case R.id.team_code_rl: //球队二维码
                if (null != mTeamInfo) MyCodeActivity.startActivity(this, mTeamInfo);
                break;
            case R.id.edit_team_nic: //队内昵称
                if (null != mMemberInfo) {
                    Intent intent = new Intent(this, ModifyTeamOwnNicActivity.class);
                    intent.putExtra("team_nic", mMemberInfo.getNickName());
                    intent.putExtra("player_id", mMemberInfo.getId());
                    startActivityForResult(intent, ModifyTeamOwnNicActivity.TEAM_NIC);
                }
                break;
            case R.id.team_shirt_num_rl: //球衣号码列表
                if (null != mMemberInfo) {
                    // Loading is shown here and hidden by whichever result callback arrives; a
                    // TASK_GET_SHIRT_NUM success opens the number picker.
                    showLoading();
                    mViewModel.getShirtNum(mMemberInfo.getTeamId());
                }
                break;
            case R.id.exit_team: //退出球队
                if (null != mMemberInfo) {
                    // Only the confirm button of this dialog sends the exit request.
                    showExitHint();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onExecuteFail(int commandId, Throwable error) {
        // Every failed task hides loading and shows the error. mPendingShirtNumber is left
        // untouched, so a failed number change never reaches mMemberInfo.
        hideLoading();
        showError(error);
    }

    @Override
    public void onExecuteSuccess(final int commandId, final Object... resultBodies) {
        // Loading is hidden for every task before the switch.
        hideLoading();
        switch (commandId) {
            case TASK_EXIT_TEAM:
                showToast(getString(R.string.team_more_exit_success));
                // ExitTeamHelper gets the team to clear. finish() is then called directly, so
                // onBackPressed does not run and no member result is set on this path.
                ExitTeamHelper.exitTeamClearDispatch(mTeamInfo);
                finish();
                break;
            case TASK_EDIT_TEAM_OWN_NUM:
                // mMemberInfo takes the number chosen in the picker callback here, and fillData
                // redraws it. The toast and redraw run on the UI thread; the cache
                // update runs on the calling thread.
                mMemberInfo.setShirtNumber(mPendingShirtNumber);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.team_more_modify_success));
                        fillData();
                    }
                });
                updateCacheMemberInfo();
                break;
            case TASK_EDIT_TEAM_POSITION:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.team_more_modify_success));
                        // The position is taken from the first result body only when it is a
                        // ModifyTeamMemberParam; the cache is written in either case, inside the
                        // same UI-thread runnable.
                        if (null != resultBodies && ModifyTeamMemberParam.class.isInstance(resultBodies[0])) {
                            mMemberInfo.setTeamPosition(((ModifyTeamMemberParam) resultBodies[0]).getTeamPosition());
                            fillData();
                        }
                        updateCacheMemberInfo();
                    }
                });
                break;
            case TASK_GET_SHIRT_NUM:
                // The first body is cast to the list of numbers for the picker, and with no bodies
                // no picker appears. Each pick builds a request for this member's id that carries
                // only the shirt number.
                if (resultBodies.length > 0) {
                    List<String> list = (List<String>) resultBodies[0];
                    new PickerProvider().showSelectShirtNum(this, list, new PickerProvider.SelectedCallBack() {
                        @Override
                        public void select(String s) {
                            //修改球衣号码
                            ModifyTeamMemberParam modifyTeamMemberParam = new ModifyTeamMemberParam();
                            modifyTeamMemberParam.setPlayerId(mMemberInfo.getId());
                            modifyTeamMemberParam.setShirtNum(s);

                            // The new number is kept aside until the request succeeds;
                            // the TASK_EDIT_TEAM_OWN_NUM result stores it in the local member.
                            mPendingShirtNumber = s;
                            mViewModel.modifyTeamOwnInfo(modifyTeamMemberParam, TASK_EDIT_TEAM_OWN_NUM);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);//保存mMemberInfo对象
        // Only non-null objects are saved, matching the containsKey checks in initView, where a
        // missing key leaves the value read from the intent in place.
        if (null != mMemberInfo) outState.putParcelable(MEMBER_INFO, mMemberInfo);
        if (null != mTeamInfo) outState.putParcelable(TEAM_INFO, mTeamInfo);
    }

    @Override
    public void onStartExecuting(int commandId) {
        switch (commandId) {
            // Only TASK_EDIT_TEAM_POSITION shows loading here; every other id goes to the base
            // class.
            case TASK_EDIT_TEAM_POSITION:
                showLoading();
                break;
            default:
                super.onStartExecuting(commandId);
                break;
        }
    }

    protected void showExitHint() {
        // Any click on the dialog dismisses it. Only the confirm layout sends exitTeam with the
        // member id, team id and current user id, and its result returns as TASK_EXIT_TEAM.
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View contentView, Dialog dialog) {
                switch (contentView.getId()) {
                    case R.id.confirmLayout:
                        mViewModel.exitTeam(mMemberInfo.getId(), mMemberInfo.getTeamId(), SocialContext.getInstance().getCurrentUserId());
                        break;
                }
                dialog.dismiss();
            }
        };

        CommonDialog dialog = new CommonDialog(this, listener);
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, getString(R.string.team_more_exit_team_hint));
        dialog.setText(R.id.confirm_tv, getString(R.string.team_more_dismiss_team_sure));
        dialog.setText(R.id.cancel_tv, getString(R.string.team_more_dismiss_team_cancel));
        dialog.show();
    }

    /**
     * Writes the member to the local table and broadcasts GROUP_MEMBER_INFO_CHANGED with the member
     * under "extra_data", so other screens can update.
     */
    public void updateCacheMemberInfo() {
        TeamMemberAccess.getInstance().insertOrReplace(mMemberInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", mMemberInfo);
        AppEventHub.getInstance().dispatch(new Event(AppEvent.GROUP_MEMBER_INFO_CHANGED, bundle));
    }
}
