/*
 * Shows one recruit appointment passed in the "data" intent extra. It first reloads that
 * appointment from the server, then fills in its away-team fields from the linked match, and
 * finally draws the header. onCreate starts getAppoint, and each of its callbacks chains into
 * getMatch; the failure path only does so while an appointment is held. getMatch then posts
 * updateInfo to the UI thread on every path except an exception inside its success handler.
 * mAppoint is the shared state: network callbacks replace or change it, and the click handlers,
 * contact dialog and cancel action all read it. The creator also gets an action-bar popup offering
 * a cancel, which sends a status update and redraws from the server's reply.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class RecruitAppointDetailActivity extends ActionBarActivityBase {
    /**
     * Set from the intent in onCreate, then replaced by the queried copy or by the cancel reply.
     * getMatch also changes it in place.
     */
    private Appointment mAppoint;
    private XListView mListView;
    private View mHeaderView;
    private TextView mStatusView;
    /**
     * Built on the first showActionDialog call and reused after that.
     */
    private PopupWindow mPopActionDialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HomeBadgeLayout:
                // The home team id comes from the home id and the reference id through
                // ConvertUtil. An empty id skips navigation.
                String homeId = ConvertUtil.getCheckedString(mAppoint.getHomeId(), mAppoint.getReferenceId());
                if (!TextUtils.isEmpty(homeId)) {
                    PBNavigator.getInstance().goTeamDetail(this, homeId);
                }
                break;
            case R.id.AwayBadgeLayout:
                // The away id can be empty until getMatch copies it from the match.
                String awayId = mAppoint.getAwayId();
                if (!TextUtils.isEmpty(awayId)) {
                    PBNavigator.getInstance().goTeamDetail(this, awayId);
                }
                break;
            case R.id.Item_Site:
                MapViewerActivity.start(this, mAppoint.getSiteName(), null, mAppoint.getLongLat());
                break;
            // The status view and the game-detail item share the same match navigation.
            case R.id.StatusView:
            case R.id.Item_GameDetail:
                String matchId = ConvertUtil.getCheckedString(mAppoint.getGameId(), mAppoint.getReferenceId());
                if (!TextUtils.isEmpty(matchId)) {
                    PBNavigator.getInstance().goMatchDetail(RecruitAppointDetailActivity.this, matchId);
                }
                break;
            case R.id.Item_ContactHome:
                showContactDialog(true);
                break;
            case R.id.Item_ContactAway:
                showContactDialog(false);
                break;
            case R.id.Item_Apply:
                break;
            default:
                // Any id not handled here falls back to the base class.
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_appoint_detail);
        // A missing extra finishes the activity at once. The return keeps the rest of setup from
        // touching a null appointment.
        mAppoint = getIntent().getParcelableExtra("data");
        if (mAppoint == null) {
            finish();
            return;
        }

        mActionBar.setTheme(1);
        mActionBar.setTitle(R.string.Title_RecruitAppointDetail);

        mListView = (XListView) findViewById(R.id.ListView);
        // The menu image is only set when the signed-in user created the appointment. The IV_Right
        // tap then opens the action popup, which holds the cancel action.
        if (TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), mAppoint.getCreatorId())) {
            mActionBar.setRightImage(R.drawable.ic_menu_dot);
        }
        mStatusView = (TextView) findViewById(R.id.StatusView);
        // The list only hosts the header. Pull-load and pull-refresh are off, and EmptyAdapter
        // supplies no rows.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(EmptyAdapter.getInstance());
        initHeader();

        // Reloads the appointment by the id taken from the intent copy.
        getAppoint(mAppoint.getId());
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_Right:
                showActionDialog(view);
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    private void initHeader() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_recruit_appoint_detail, null);
        mListView.addHeaderView(mHeaderView);

        findViewById(R.id.Item_Site).setOnClickListener(this);
        findViewById(R.id.HomeBadgeLayout).setOnClickListener(this);
        findViewById(R.id.AwayBadgeLayout).setOnClickListener(this);
        findViewById(R.id.Item_ContactHome).setOnClickListener(this);
        findViewById(R.id.Item_ContactAway).setOnClickListener(this);
        findViewById(R.id.Item_GameDetail).setOnClickListener(this);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    // ///////////////////////////////////////////////////////////
    // DATABIZ
    public void getAppoint(long id) {
        // The loading indicator is hidden in both callbacks below.
        showLoading();
        QueryAppointParam param = new QueryAppointParam();
        param.setId(id);
        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {

            @Override
            public void onFail(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                // On failure the error is shown, and the intent copy is still completed and drawn
                // through getMatch.
                showError(throwable);
                hideLoading();
                if (mAppoint != null) {
                    getMatch();
                }
            }

            @Override
            public void onSuccess(AppointListResp resp) {
                // The current appointment is kept unless the response holds at least one
                // appointment. In that case the first one replaces it. For example, a null
                // response or an empty result array leaves mAppoint unchanged.
                Appointment result = mAppoint;
                Appointment[] appoints = resp == null ? null : resp.getResult();
                if (appoints != null && appoints.length > 0) {
                    result = appoints[0];
                }
                mAppoint = result;
                hideLoading();
                getMatch();
            }
        });
    }

    public void getMatch() {
        // Without a game id no match request is made, and the appointment is drawn as it stands.
        if (TextUtils.isEmpty(mAppoint.getGameId())) {
            Log.e("RecruitAppointDetail", "Invalid game Id: " + mAppoint);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateInfo(mAppoint);
                }
            });
            return;
        }
        List<String> ids = new ArrayList<String>(1);
        ids.add(mAppoint.getGameId());
        // The search is sent with a one-element id list holding only this appointment's game id.
        PBHttpGate.getInstance().searchTeamMatchs(ids, new ICallback<TeamMatchArrayResp>() {

            @Override
            public void onFail(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                // A failed match search still draws the appointment, just without the match's away
                // fields.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateInfo(mAppoint);
                    }
                });
            }

            @Override
            public void onSuccess(TeamMatchArrayResp teamMatchArrayResp) {
                // A null response, an empty result array or a null first match draws the
                // appointment as it stands. A non-null first match fills in the away fields first.
                try {
                    TeamMatch[] matches = teamMatchArrayResp == null ? null : teamMatchArrayResp.getResult();
                    TeamMatch match = matches == null || matches.length == 0 ? null : matches[0];
                    if (match != null) {
                        // temp is the same object as mAppoint, so the setters change the held
                        // appointment itself, and later readers such as showContactDialog see the
                        // away data.
                        final Appointment temp = mAppoint;
                        temp.setAwayBadge(match.getAwayBadge());
                        // Eight away fields are copied: badge, contact id, id, name, uniform,
                        // phone, WeChat and QQ. The home fields are left untouched.
                        temp.setAwayContactId(match.getAwayContactId());
                        temp.setAwayId(match.getAwayId());
                        temp.setAwayName(match.getAwayName());
                        temp.setAwayUniform(match.getAwayUniform());
                        temp.setAwayPhone(match.getAwayPhone());
                        temp.setAwayWeiXin(match.getAwayWeiXin());
                        temp.setAwayQQ(match.getAwayQQ());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateInfo(temp);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateInfo(mAppoint);
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception here is only logged, so no updateInfo is posted on this path.
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancelAppoint(Appointment appoint) {
        // Sends only the appointment id and status 2.
        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(appoint.getId());
        param.setStatus(2);
        showLoading();
        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {

            @Override
            public void onFail(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                // A failed cancel keeps mAppoint unchanged and just hides the loading indicator
                // after the toast.
                showToast("取消约战失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment resp) {
                // The server's reply replaces the held appointment, and the redraw below uses that
                // reply.
                mAppoint = resp;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateInfo(mAppoint);
                        // The loading indicator is hidden on the UI thread, together with the
                        // redraw.
                        hideLoading();
                        showToast("取消约战成功");
                    }
                });
            }
        });
    }

    // //////////////////////////////////////////////////////////
    // UI
    protected void updateInfo(Appointment appoint) {
        // The views are looked up again on every call; updateInfo only runs on the UI thread
        // through runOnUiThread.
        ImageView homeBadgeView = (ImageView) findViewById(R.id.HomeBadgeView);
        TextView homeNameView = (TextView) findViewById(R.id.HomeNameView);
        ImageView awayBadgeView = (ImageView) findViewById(R.id.AwayBadgeView);
        TextView awayNameView = (TextView) findViewById(R.id.AwayNameView);
        TextView recruitView = (TextView) findViewById(R.id.RecruitView);
        TextView timeView = (TextView) findViewById(R.id.TimeView);
        TextView siteView = (TextView) findViewById(R.id.SiteView);
        TextView feeView = (TextView) findViewById(R.id.FeeView);
        TextView gameRuleView = (TextView) findViewById(R.id.GameRuleView);
        TextView remarkView = (TextView) findViewById(R.id.RemarkView);

        // The remark row is hidden when the remark is empty.
        showView(R.id.Item_Remark, !TextUtils.isEmpty(appoint.getRemark()));

        // The home badge is chosen by ConvertUtil from the home badge and the team badge. Each
        // badge image is only loaded when its URL is non-empty; otherwise the view keeps what it
        // already shows.
        String homeBadge = (String) ConvertUtil.getDisplayText(this, appoint.getHomeBadge(), appoint.getTeamBadge());
        if (!TextUtils.isEmpty(homeBadge)) {
            GlideUtil.displayImage(homeBadge, homeBadgeView);
        }
        if (!TextUtils.isEmpty(appoint.getAwayBadge())) {
            GlideUtil.displayImage(appoint.getAwayBadge(), awayBadgeView);
        }
        // The home name is picked the same way from the home name and the team name. Both names
        // fall back to the EmptyValue string when empty.
        String homeTeamName = (String) ConvertUtil.getDisplayText(this, appoint.getHomeName(), appoint.getTeamName());
        homeNameView.setText(ConvertUtil.getDisplayText(this, homeTeamName, R.string.EmptyValue));
        awayNameView.setText(ConvertUtil.getDisplayText(this, appoint.getAwayName(), R.string.EmptyValue));

        ((ImageView) findViewById(R.id.HomeColorView)).setColorFilter(ConvertUtil.getUniformColor(this, appoint.getHomeUniform()));
        // The away colour view is only made visible and tinted when an away uniform exists;
        // otherwise its visibility is left as it is.
        if (appoint.getAwayUniform() != null) {
            ImageView view = (ImageView) findViewById(R.id.AwayColorView);
            view.setVisibility(View.VISIBLE);
            view.setColorFilter(ConvertUtil.getUniformColor(this, appoint.getAwayUniform()));
        }

        recruitView.setText(getString(R.string.RecruitFormat, appoint.getWantedCount(), ConvertUtil.convertGamePositionText(this, appoint.getPosition())));
        timeView.setText(ConvertUtil.convertStartEndRichTime(this, appoint.getStartTime(), appoint.getEndTime()));
        siteView.setText(appoint.getSiteName());
        feeView.setText(ConvertUtil.convertComposedFee(this, appoint.getFeeType(), appoint.getFee()));
        gameRuleView.setText(ConvertUtil.getGameRule(this, Integer.valueOf(appoint.getGameRule())));
        remarkView.setText(appoint.getRemark());
        // The status comes from mAppoint rather than the argument. Every call in this class passes
        // mAppoint or an alias of it, so the two agree.
        ConvertUtil.setAppointStatus(this, mAppoint, mStatusView);
    }

    /**
     * Builds a bottom-anchored contact sheet for the home team when homeTeam is true, and for the
     * away team otherwise.
     */
    protected void showContactDialog(boolean homeTeam) {
        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_appoint_contact);
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle); // 添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = dialog.getContentView();
        TextView targetView = (TextView) view.findViewById(R.id.TargetView);
        TextView dialBTN = (TextView) view.findViewById(R.id.DialToBTN);
        TextView wchatBTN = (TextView) view.findViewById(R.id.WChatBTN);
        TextView qqBTN = (TextView) view.findViewById(R.id.QQBTN);
        TextView talkToBTN = (TextView) view.findViewById(R.id.TalkToBTN);
        String phone = null;
        String wechat = null;
        String qq = null;
        String talkToId = null;
        // The home side reads the appointment's own phone, WeChat and QQ fields. The away side
        // reads the away fields that getMatch copies in.
        Appointment appoint = mAppoint;
        if (homeTeam) {
            targetView.setText(R.string.ContactHome);

            phone = appoint.getPhone();
            wechat = appoint.getWeiXin();
            qq = appoint.getQQ();
            talkToId = ConvertUtil.getCheckedString(appoint.getHomeId(), appoint.getReferenceId());

        } else {
            targetView.setText(R.string.ContactAway);

            phone = appoint.getAwayPhone();
            wechat = appoint.getAwayWeiXin();
            qq = appoint.getAwayQQ();
            talkToId = appoint.getAwayId();
        }
        // Each channel button is hidden when its value is empty; otherwise the value is stored in
        // the button's tag for the click handler.
        if (TextUtils.isEmpty(phone)) {
            dialBTN.setVisibility(View.GONE);
        } else {
            dialBTN.setTag(phone);
        }
        if (TextUtils.isEmpty(wechat)) {
            wchatBTN.setVisibility(View.GONE);
        } else {
            wchatBTN.setTag(wechat);
        }
        if (TextUtils.isEmpty(qq)) {
            qqBTN.setVisibility(View.GONE);
        } else {
            qqBTN.setTag(qq);
        }
        if (TextUtils.isEmpty(talkToId)) {
            talkToBTN.setVisibility(View.GONE);
        } else {
            // The chat target is a group id built from the team id by Team.createGroupId, not the
            // raw team id.
            talkToBTN.setTag(Team.createGroupId(talkToId));
        }
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {

            @Override
            public void onDialogClick(View view, Dialog dialog) {
                // Each button reads its value back from its tag; hidden buttons cannot be tapped.
                // The dialog closes after any tap, even one on an unhandled view.
                switch (view.getId()) {
                    case R.id.DialToBTN:
                        EnvUtils.dialTo(RecruitAppointDetailActivity.this, (String) view.getTag());
                        break;
                    case R.id.WChatBTN:
                        copyToClipboard((String) view.getTag(), "复制成功，请到微信中搜索添加");
                        break;
                    case R.id.QQBTN:
                        copyToClipboard((String) view.getTag(), "复制成功，请到QQ中搜索添加");
                        break;
                    case R.id.TalkToBTN:
                        SocialNavigator.getInstance().goChat(RecruitAppointDetailActivity.this, (String) view.getTag());
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void copyToClipboard(String text, String tips) {
        // Copies the WeChat or QQ id to the system clipboard and shows the given tip.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        showToast(tips);
    }

    private void showActionDialog(View anchorView) {
        // The popup and its listener are built once. A tap on CancelBTN cancels mAppoint, and
        // every tap on the popup dismisses it.
        if (mPopActionDialog == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.dialog_team_appoint_detail_action, null);
            mPopActionDialog = BubblePopupHelper.create(this, bubbleLayout);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.CancelBTN:
                            cancelAppoint(mAppoint);
                            break;
                    }
                    mPopActionDialog.dismiss();
                }
            };
            bubbleLayout.findViewById(R.id.CancelBTN).setOnClickListener(listener);
        }

        // The popup is placed from the anchor's window position, moved left by 1.2 anchor widths
        // and down by 0.92 anchor heights. For example, an anchor at (900, 40) sized 100 by 100
        // shows it at (780, 132).
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        mPopActionDialog.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - (int) (anchorView.getWidth() * 1.2f),
                location[1] + (int) (anchorView.getHeight() * 0.92f));

    }
}
