/*
 * Collects contact details for claiming the team passed in the "data" extra and sends them as a
 * feedback message. It shows the team's badge and name and fills the phone row from the current
 * user. Each row opens TextInputActivity with the current text, and onActivityResult copies the
 * returned "data" string back into the row chosen by the request code. The action bar's right view
 * validates the rows, builds a text message and posts it through SocialHttpGate; on success the
 * activity returns RESULT_OK and finishes. It has no view model, so getViewModel returns null.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.torletor.SocialContext;
import com.torletor.data.FeedbackParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

/**
 * 认领球队
 */
public class ClaimTeamActivity extends ActionBarActivityBase implements View.OnClickListener {

    /**
     * Distinct request codes let onActivityResult tell which row the returned text belongs to.
     */
    private static final int	REQUEST_REMARK	= 1;
    private static final int	REQUEST_NAME	= 2;
    private static final int	REQUEST_PHONE	= 3;
    private static final int	REQUEST_QQ		= 4;

    private Team				mTeam;

    private TextView			mNameView;
    private TextView			mPhoneView;
    private TextView			mQQView;
    private TextView			mRemarkView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_team);
        setTitle(R.string.Title_ClaimTeam);

        Team team = (Team) getIntent().getParcelableExtra("data");
        // Without a team there is nothing to claim, so the activity shows a toast and finishes.
        if (null == team) {
            showToast("缺少数据");
            finish();
            return;
        }
        mTeam = team;

        ImageView BadgeView = (ImageView) findViewById(R.id.BadgeView);
        TextView TeamNameView = (TextView) findViewById(R.id.TeamNameView);
        mNameView = (TextView) findViewById(R.id.NameView);
        mPhoneView = (TextView) findViewById(R.id.PhoneNum);
        mQQView = (TextView) findViewById(R.id.QQView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        if (!TextUtils.isEmpty(team.getBadge())) {
            GlideUtil.displayImage(team.getBadge(), BadgeView);
        }

        TeamNameView.setText(team.getName());
        // The phone row starts with the current user's phone number, which the user can still
        // edit.
        mPhoneView.setText(SocialContext.getInstance().getCurrentUser().getPhone());
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.TV_Right:// 提交认领申请
                requestCommit();
                break;
            default:
                super.onActionBarViewClicked(v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_Name:
                TextInputActivity.startActivity(this, getString(R.string.Name), mNameView.getText(), "请输入您的姓名", true, 20, REQUEST_NAME);
                break;
            case R.id.Item_Phone:
                TextInputActivity.startActivity(this, getString(R.string.PhoneNumber), mPhoneView.getText(), "请输入您的电话号码", true, 11, REQUEST_PHONE);
                break;
            case R.id.Item_QQ:
                TextInputActivity.startActivity(this, getString(R.string.QQNumber), mQQView.getText(), "请输入您的QQ号码", true, 12, REQUEST_QQ);
                break;
            case R.id.Item_Remark:
                TextInputActivity.startActivity(this, getString(R.string.Remark), mRemarkView.getText(), "请输入申请说明", false, 100, REQUEST_REMARK);
                break;
            default:
                // Clicks on other views fall through to the base class.
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input screen leaves the row unchanged; other results are expected to carry a
        // "data" extra.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_REMARK: {
                String value = data.getStringExtra("data");
                mRemarkView.setText(value);
            }
            break;
            case REQUEST_NAME: {
                String value = data.getStringExtra("data");
                mNameView.setText(value);
            }
            break;
            case REQUEST_PHONE: {
                String value = data.getStringExtra("data");
                mPhoneView.setText(value);
            }
            break;
            case REQUEST_QQ: {
                String value = data.getStringExtra("data");
                mQQView.setText(value);
            }
            break;
        }
    }

    private void requestCommit() {
        String userName = String.valueOf(mNameView.getText());
        String phone = String.valueOf(mPhoneView.getText());
        String qq = String.valueOf(mQQView.getText());
        String remark = String.valueOf(mRemarkView.getText());
        // At least one of phone or QQ must be filled, and the remark is required; the name may be
        // empty.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(qq)) {
            showToast("请至少输入一种联系方式方便我们联系您");
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            showToast("请输入申请说明");
            return;
        }

        User user = SocialContext.getInstance().getCurrentUser();
        StringBuilder sb = new StringBuilder();
        sb.append("球队认领申请\n");
        // Team and user lines use the DividedText resource to join a name with its id.
        sb.append("球队信息：").append(getString(R.string.DividedText, mTeam.getName(), mTeam.getId())).append("\n");
        sb.append("用户信息：").append(getString(R.string.DividedText, userName, user.getId())).append("\n");
        sb.append("电话：").append(phone).append("\n");
        sb.append("说明：").append(remark);
        FeedbackParam param = new FeedbackParam();
        param.setContent(sb.toString());
        param.setNickname(user.getNickName());
        param.setUserId(user.getId());

        // The message goes out as feedback, carrying the current user's id and nickname.
        doCommit(param);
    }

    private void doCommit(FeedbackParam param) {
        showLoading();
        SocialHttpGate.getInstance().feedback(param, new ICallback<Void>() {
            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                // On failure the activity stays open with its fields intact, so the user can
                // submit again.
                showError(throwable);
            }

            @Override
            public void onSuccess(Void voidResult) {
                hideLoading();
                showToast("申请提交成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }
}
