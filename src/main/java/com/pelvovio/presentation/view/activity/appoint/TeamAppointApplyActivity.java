/*
 * Lets the current user answer an offline challenge by choosing a home team, a uniform colour and
 * contact details, and then submitting them. onCreate reads the challenge and an optional team
 * from the intent, falling back to TeamMatchHelper's last team. It also builds one AddOperateParam
 * that the team picker, colour picker and contact fields keep updating. Pressing the right
 * action-bar text calls apply. If the challenge's creator is the current user, acceptChallenge
 * creates a match and then updateAppoint marks the challenge; otherwise an "apply" operation
 * record is posted.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.db.TeamMatchDao;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.activity.team.TeamListActivity;
import com.pelvovio.presentation.view.widget.ColorGrid;
import com.pelvovio.presentation.view.widget.ColorPicker;
import com.pelvovio.presentation.view.widget.ContactInputView;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * 申请线下约战
 */
public class TeamAppointApplyActivity extends ActionBarActivityBase {

    /**
     * Request code passed to TeamListActivity and matched again in onActivityResult to receive the
     * picked home team.
     */
    private final static int REQUEST_HOME_TEAM = 100;

    /**
     * 主队队服颜色
     */
    private ImageView mHomeColorView;

    /**
     * 主队
     */
    private TextView mHomeTeamView;

    private ContactInputView mContactView;

    /**
     * Shared request body: onCreate creates it, then updateUniformColor, updateHomeTeam and apply
     * write into it, and acceptChallenge reads it as the accepting side.
     */
    private AddOperateParam mParam;

    /**
     * Assigned only after both null checks pass; acceptChallenge later overwrites its away fields
     * in place.
     */
    private Appointment mAppoint;
    private Team mTeam;

    @Nullable
    @Override
    protected IViewModel getViewModel() {
        // This screen has no view model, so the base class gets null.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_appoint_apply);
        Intent intent = getIntent();
        Appointment appoint = intent.getParcelableExtra("data");
        mTeam = intent.getParcelableExtra("extra_data");
        // Without the appointment there is no scope id or target id for the request, so the screen
        // closes at once.
        if (appoint == null) {
            showToast("数据错误");
            finish();
            return;
        }
        // The team from the intent wins; the last team is only the fallback, and with neither the
        // user cannot apply.
        if (mTeam == null) {
            mTeam = TeamMatchHelper.getLastTeam();
        }
        if (mTeam == null) {
            showToast("你还没有加入球队");
            finish();
            return;
        }
        mAppoint = appoint;

        mActionBar.setTitle(R.string.Title_Challenge);
        mActionBar.setRightText(R.string.Apply);
        mHomeTeamView = (TextView) findViewById(R.id.HomeTeamView);
        mHomeColorView = (ImageView) findViewById(R.id.ColorView);
        mContactView = (ContactInputView) findViewById(R.id.ContactInputView);

        findViewById(R.id.Item_HomeTeam).setOnClickListener(this);
        findViewById(R.id.Item_UniformColor).setOnClickListener(this);

        // mParam must exist before updateUniformColor and updateHomeTeam below, because both write
        // into it.
        mParam = new AddOperateParam();
        mParam.setType("apply");
        mParam.setScope("challenge");
        mParam.setScopeId(String.valueOf(appoint.getId()));
        mParam.setTargetId(appoint.getCreatorId());
        // The contact id is the current user's id; apply compares it with the target (the creator)
        // to decide between applying and accepting.
        User user = SocialContext.getInstance().getCurrentUser();
        mParam.setContactId(user.getId());
        mParam.setPhone(user.getPhone());

        // The picker's first value is the team's home uniform, and it is stored in mParam as well
        // as drawn.
        updateUniformColor(mTeam.getHomeUniform());
        updateHomeTeam(mTeam);
        updateContact();
    }

    private void showColorPicker() {
        final ColorPicker picker = new ColorPicker(this);
        picker.setColorSelectListener(new ColorGrid.OnColorSelectListener() {
            @Override
            public void onSelect(int row, int column) {
                // The row is ignored and the value is 2 to the power of the column, so column 0
                // gives 1 and column 3 gives 8.
                int color = (int) Math.pow(2, column);
                updateUniformColor(color);
                picker.dismiss();
            }
        });
        picker.show();
    }

    private void updateUniformColor(int color) {
        mParam.setHomeUniform(color);
        // The param is updated even when the view's drawable is not a GradientDrawable; only the
        // tint is skipped.
        Drawable drawable = mHomeColorView.getDrawable();
        Class<GradientDrawable> cls = GradientDrawable.class;
        if (cls.isInstance(drawable)) {
            cls.cast(drawable).setColor(ConvertUtil.getUniformColor(this, color));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel goes on to read the extras from data.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_HOME_TEAM:
                // A missing team clears the label in updateHomeTeam, but the earlier home fields
                // in mParam stay.
                Team team = data.getParcelableExtra("team_home");
                updateHomeTeam(team);
                break;
        }
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.TV_Right:
                apply();
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_HomeTeam:
                TeamListActivity.startActivityForResult(this, TeamListActivity.SELECT_TEAM, REQUEST_HOME_TEAM);
                break;
            case R.id.Item_UniformColor:
                showColorPicker();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected void updateHomeTeam(Team team) {
        // A null team only blanks the label; the id, name and badge in mParam keep their previous
        // values.
        mHomeTeamView.setText(team == null ? "" : team.getName());
        if (team != null) {
            mParam.setHomeId(team.getId());
            mParam.setHomeName(team.getName());
            mParam.setHomeBadge(team.getBadge());
        }
    }

    protected void updateContact() {
        // 0: 电话, 1: 微信, 2: QQ
        mContactView.updateValue(0, mParam.getPhone());
        // Indices 0, 1 and 2 must match the ones apply reads back from getValueSet.
        mContactView.setValue(1, mParam.getWeiXin());
        mContactView.setValue(2, mParam.getQQ());
    }

    protected void apply() {
        final AddOperateParam param = mParam;
        // The values typed by the user overwrite the phone that onCreate copied from the user
        // profile.
        SparseArray<String> valueSet = mContactView.getValueSet();
        param.setPhone(valueSet.get(0));
        param.setWeiXin(valueSet.get(1));
        param.setQQ(valueSet.get(2));
        // Example: creator "u1" and current user "u1" take the accept path with no operation
        // record. TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(param.getTargetId(), param.getContactId())) {
            acceptChallenge(param);
            return;
        }
        // The loading indicator is hidden again in both callbacks before the toast or error is
        // shown.
        showLoading();
        PBHttpGate.getInstance().addOperationRecord(param, new ICallback<OperateRecord>() {
            @Override
            public void onSuccess(OperateRecord data) {
                hideLoading();
                showToast("申请成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                hideLoading();
                showError(e);
            }
        });
    }
    /**
     * The sides swap here. The user's team is written into the appointment as its away side, but
     * in the new match it becomes home and the appointment's own team becomes away.
     */
    protected void acceptChallenge(AddOperateParam param) {
        final Appointment appointment = mAppoint;
        appointment.setAwayId(param.getHomeId());
        appointment.setAwayBadge(param.getHomeBadge());
        appointment.setAwayName(param.getHomeName());
        appointment.setAwayContactId(param.getContactId());
        appointment.setAwayUniform(param.getHomeUniform());
        appointment.setAwayPhone(param.getPhone());
        appointment.setAwayWeiXin(param.getWeiXin());
        appointment.setAwayQQ(param.getQQ());
        final CreateEditMatchParam createParam = new CreateEditMatchParam();
        //创建相关参数
        createParam.setGameType(0);
        // Game type 0 and type "game" are fixed for every match created from a challenge.
        createParam.setType("game");
        //主队相关参数
        createParam.setHomeId(param.getHomeId());
        createParam.setHomeBadge(param.getHomeBadge());
        createParam.setHomeName(param.getHomeName());
        createParam.setHomeAdmin(param.getContactId());
        createParam.setHomeUniform(param.getHomeUniform());
        createParam.setHomeAdminPhone(param.getPhone());
        createParam.setWeiXin(param.getWeiXin());
        createParam.setQQ(param.getQQ());
        //客队相关参数
        createParam.setAwayId(ConvertUtil.getCheckedString(appointment.getHomeId(), appointment.getReferenceId()));
        createParam.setAwayAdmin(appointment.getContactId());
        createParam.setAwayName(ConvertUtil.getCheckedString(appointment.getHomeName(), appointment.getTeamName()));
        // When the appointment has no uniform colour, its home uniform is used instead.
        createParam.setAwayUniform(appointment.getUniformColor() == null ? appointment.getHomeUniform() : appointment.getUniformColor());
        createParam.setAwayBadge(ConvertUtil.getCheckedString(appointment.getHomeBadge(), appointment.getTeamBadge()));
        createParam.setAwayAdminPhone(appointment.getPhone());
        createParam.setAwayWeiXin(appointment.getWeiXin());
        createParam.setAwayQQ(appointment.getQQ());
        //赛事相关参数
        createParam.setPlanStartTime(appointment.getStartTime());
        createParam.setPlanEndTime(appointment.getEndTime());
        createParam.setFee(appointment.getFee());
        createParam.setFeeType(appointment.getFeeType());
        createParam.setGameRule(appointment.getGameRule());
        //地点相关参数
        createParam.setSiteId(appointment.getSiteId());
        createParam.setSiteName(appointment.getSiteName());
        createParam.setAreaCode(appointment.getAreaCode());
        createParam.setLongLat(appointment.getLongLat());
        createParam.setRemark(appointment.getRemark());

        showLoading();
        // Two requests run in sequence: updateAppoint is only started from this success callback,
        // so a failed match creation leaves the appointment untouched.
        PBHttpGate.getInstance().createMatch(createParam, new ICallback<TeamMatch>() {
            @Override
            public void onSuccess(TeamMatch data) {
                hideLoading();
                //创建成功发事件
                if (data != null) {
                    // The badges, site id and coordinates from the request are copied onto the
                    // returned match, so the cached row and the event carry them.
                    data.setHomeBadge(createParam.getHomeBadge());
                    data.setAwayBadge(createParam.getAwayBadge());
                    data.setSiteId(createParam.getSiteId());
                    data.setLongLat(createParam.getLongLat());
                    TeamMatchDao dao = (TeamMatchDao) TeamMatchAccess.getInstance().getDao();
                    dao.insertOrReplace(data);
                    // The away team (the challenge's original team) is recorded through
                    // TeamMatchHelper.addHistoryTeam.
                    TeamMatchHelper.addHistoryTeam(data.getAwayId());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", data);
                    // The game id is set before updateAppoint runs, so the appointment sent with
                    // APPOINT_CREATED carries it.
                    appointment.setGameId(data.getId());
                    AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_CREATED, bundle));
                }
                // This runs even when data is null; in that case no match is cached, no event is
                // sent, and the game id stays unset.
                updateAppoint(appointment);
            }

            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                hideLoading();
                showError(e);
            }
        });
    }

    /**
     * Marks the appointment with status 4 and keeps its tag, then closes the screen on success.
     */
    protected void updateAppoint(final Appointment appoint) {
        showLoading();
        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(appoint.getId());
        param.setStatus(4);
        param.setTag(appoint.getTag());
        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onSuccess(Appointment data) {
                hideLoading();
                Intent intent = new Intent();
                // The caller gets the appointment returned by the server, while the
                // APPOINT_CREATED event carries the local object that holds the away fields and
                // game id set in acceptChallenge.
                intent.putExtra("data", (Parcelable) data);
                setResult(RESULT_OK, intent);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", appoint);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, bundle));
                finish();
            }

            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                // On failure the activity stays open and no result is set.
                showError(e);
                hideLoading();
            }
        });
    }
}
