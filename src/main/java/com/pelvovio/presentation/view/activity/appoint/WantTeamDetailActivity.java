/*
 * Reuses the want-player detail page for a player looking for a team. The appointment comes from
 * the "data" extra, and updateInfo later replaces it with the loaded copy. A badge click opens the
 * creator's home. Apply sends a team invitation to the creator, and its success shows a toast and
 * turns the apply button into a disabled "invited" label. The header falls back from team fields
 * to the player's own.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.viewmodel.appoint.WantedDetailModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;

/**
 * 求球队详情: a player looking for a team (appointment type 5). Same page as
 * WantPlayerDetailActivity; the host is the creating player, and a team invites instead of applying.
 */
public class WantTeamDetailActivity extends WantPlayerDetailActivity {

    /**
     * Read by onClick and apply; holds the appointment most recently shown.
     */
    private Appointment mWantAppoint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Taken from the intent before super.onCreate runs.
        mWantAppoint = getIntent().getParcelableExtra("data");
        super.onCreate(savedInstanceState);
        // Without the extra the title stays as the parent screen set it.
        if (mWantAppoint != null) {
            mActionBar.setTitle(R.string.Title_WantTeamDetail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BadgeView:
                // The host is a player, so the badge opens the creator's home, as in the list.
                if (!TextUtils.isEmpty(mWantAppoint.getCreatorId())) {
                    SocialNavigator.getInstance().goUserHome(this, mWantAppoint.getCreatorId());
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void apply() {

        if (!ConditionsChecker.checkUserSession(this)) {
            return;
        }
        AddOperateParam param = new AddOperateParam();
        // The creator receives the invitation, scoped to this appointment; an appointment id of 42
        // gives the scope id "42".
        param.setTargetId(mWantAppoint.getCreatorId());
        param.setType("invitation");
        param.setScope("team");
        param.setScopeId(String.valueOf(mWantAppoint.getId()));
        ((WantedDetailModel) getViewModel()).apply(param);
    }

    @Override
    public void onExecuteSuccess(int what, Object... results) {
        switch (what) {
            case TASK_APPLY:
                // TASK_APPLY is the parent's apply task id, reused here for the invitation.
                hideLoading();
                showToast("已发出邀请");
                // The button update is posted to the UI thread whatever thread reports success.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView applyView = (TextView) findViewById(R.id.ApplyBTN);
                        applyView.setText("已邀请");
                        // The button stops taking clicks, so this screen cannot send a second
                        // invitation.
                        applyView.setClickable(false);
                    }
                });
                break;
            default:
                super.onExecuteSuccess(what, results);
                break;
        }
    }

    @Override
    protected void updateInfo(Appointment appoint) {
        super.updateInfo(appoint);
        // Later badge clicks and invitations use the creator id from this loaded copy.
        mWantAppoint = appoint;
        // The player's own avatar and nickname stand in when no team is given, and the position
        // and introduction are the player's, as in the want-team list item.
        String icon = ConvertUtil.getCheckedString(appoint.getHomeBadge(), appoint.getAvatar());
        // An empty icon leaves the badge image as it was.
        if (!TextUtils.isEmpty(icon)) {
            GlideUtil.displayImage(icon, (ImageView) findViewById(R.id.BadgeView));
        }
        ((TextView) findViewById(R.id.NameView)).setText(ConvertUtil.getCheckedString(appoint.getHomeName(), appoint.getNickName()));
        ((TextView) findViewById(R.id.GameLocView)).setText(getString(R.string.GoodPositionFormat, ConvertUtil.convertGamePositionText(this, appoint.getPosition())));
        ((TextView) findViewById(R.id.IntroductionView)).setText(getString(R.string.PlayerIntroduceFormat, ConvertUtil.getDisplayText(this, appoint.getRemark())));
    }
}
