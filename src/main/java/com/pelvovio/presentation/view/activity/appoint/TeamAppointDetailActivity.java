/*
 * Shows one team-led match appointment and lets its creator cancel it. It also lets viewers
 * contact either side, open team, site or game screens, and apply. The appointment starts from the
 * intent's "data" extra and is refreshed from the server. Every later result replaces the shared
 * mAppoint field and is redrawn through updateInfo. For the creator of an appointment that has not
 * succeeded, updateInfo also triggers getApplys. getApplys fills the header with up to three
 * applicant badges. Network callbacks hand their UI work to runOnUiThread before touching views.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.text.TextUtils;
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
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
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
import com.torletor.utils.DimenUtil;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.OrderLinerLayout;
import com.widget.pulltorefresh.XListView;

/**
 * 约战详情(队伍主导)
 */
public class TeamAppointDetailActivity extends ActionBarActivityBase {

    /**
     * Action popup for the creator's menu button. It is built on the first showActionDialog call
     * and reused after that.
     */
    private PopupWindow mPopActionDialog;

    /**
     * Header view inflated in initHeader. It holds all appointment details, because the list
     * itself is left empty.
     */
    private View mHeaderView;
    private XListView mListView;

    /**
     * Status text under the list. ConvertUtil.setAppointStatus sets it, and it is marked applied
     * after a successful apply result.
     */
    private TextView mStatusView;

    /**
     * The appointment on screen. It starts as the intent's "data" extra and is replaced by the
     * server query, the cancel response and activity results. Every click handler reads it, so it
     * must not be null after onCreate.
     */
    private Appointment mAppoint;

    /**
     * Request code for the apply screen. Its result also marks the status as applied and reloads
     * applications.
     */
    private static final int REQUEST_APPLY = 100;
    /**
     * Request code for the apply-list screen. Its result only replaces the appointment if one is
     * returned.
     */
    private static final int REQUEST_APPLY_OPERATE = 101;

    /**
     * Adds the detail header to the list and wires its clickable rows to this activity's onClick.
     * It must run after mListView is assigned in onCreate.
     */
    private void initHeader() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_team_appoint_detail, null);
        mListView.addHeaderView(mHeaderView);
        showView(R.id.Item_VS, true);
        // 事件
        findViewById(R.id.Item_Site).setOnClickListener(this);
        findViewById(R.id.HomeBadgeLayout).setOnClickListener(this);
        findViewById(R.id.AwayBadgeLayout).setOnClickListener(this);
        findViewById(R.id.Item_ContactHome).setOnClickListener(this);
        findViewById(R.id.Item_ContactAway).setOnClickListener(this);
        findViewById(R.id.Item_Apply).setOnClickListener(this);
        findViewById(R.id.Item_GameDetail).setOnClickListener(this);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_appoint_detail);
        // Without an appointment there is nothing to show or query, so the activity closes before
        // any view is set up.
        mAppoint = getIntent().getParcelableExtra("data");
        if (mAppoint == null) {
            finish();
            return;
        }
        mActionBar.setTitle(R.string.Title_TeamAppointDetail);
        mActionBar.setTheme(1);

        // Only the appointment's creator gets the menu icon. Its click opens the cancel popup, so
        // other users cannot reach cancelAppoint from here.
        if (TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), mAppoint.getCreatorId())) {
            mActionBar.setRightImage(R.drawable.ic_menu_dot);
        }
        mListView = (XListView) findViewById(R.id.ListView);
        // Pull-to-load and pull-to-refresh are both off, and the adapter is empty. The list only
        // acts as a scroll container for the header.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(EmptyAdapter.getInstance());

        mStatusView = (TextView) findViewById(R.id.StatusView);

        initHeader();

        // Reloads the appointment by id so the screen shows server data rather than only the
        // passed-in copy.
        getAppoint(mAppoint.getId());
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.IV_Right:
                showActionDialog(v);
                break;
            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    /**
     * Shows the popup near the anchor view. With the anchor at window x=1000 and width 100, the
     * popup's x is 1000 − 120 = 880. With the anchor at y=50 and height 100, its y is 50 + 92 =
     * 142.
     */
    private void showActionDialog(View v) {
        if (mPopActionDialog == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.dialog_team_appoint_detail_action, null);
            mPopActionDialog = BubblePopupHelper.create(this, bubbleLayout);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.CancelBTN:
                            cancelAppoint(mAppoint);
                            break;
                    }
                    // The popup is dismissed after any click inside it, whether or not the click
                    // was the cancel button.
                    mPopActionDialog.dismiss();
                }
            };
            bubbleLayout.findViewById(R.id.CancelBTN).setOnClickListener(listener);
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        mPopActionDialog.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (int) (1.2f * v.getWidth()), location[1] + (int) (0.92f * v.getHeight()));
    }

    /**
     * Sends an update with this appointment's id and status value 2, showing loading until the
     * callback. On success the server's returned appointment replaces mAppoint and is redrawn on
     * the UI thread. On failure a toast is shown and loading is hidden.
     */
    public void cancelAppoint(final Appointment appoint) {
        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(appoint.getId());
        param.setStatus(2);
        showLoading();
        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                showToast("取消约战失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment newAppoint) {
                mAppoint = newAppoint;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo(mAppoint);
                        hideLoading();
                        showToast("取消约战成功");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.Item_Site:
                MapViewerActivity.start(this, mAppoint.getSiteName(), null, mAppoint.getLongLat());
                break;
            case R.id.HomeBadgeLayout: {
                // The home team id comes from ConvertUtil.getCheckedString over the home id and
                // the reference id. Navigation is skipped when the result is empty.
                String id_ = ConvertUtil.getCheckedString(mAppoint.getHomeId(), mAppoint.getReferenceId());
                if (!TextUtils.isEmpty(id_)) {
                    PBNavigator.getInstance().goTeamDetail(this, id_);
                }
            }
            break;
            case R.id.AwayBadgeLayout: {
                String id_ = mAppoint.getAwayId();
                if (!TextUtils.isEmpty(id_)) {
                    PBNavigator.getInstance().goTeamDetail(this, id_);
                }
            }
            break;
            case R.id.StatusView:
                // Opens the apply screen. Its result comes back through onActivityResult under
                // REQUEST_APPLY.
                PBNavigator.getInstance().goApplyTeamAppoint(this, mAppoint, null, REQUEST_APPLY);
                break;
            case R.id.Item_ContactHome:
                showContactDialog(true);
                break;
            case R.id.Item_ContactAway:
                showContactDialog(false);
                break;
            case R.id.Item_Apply:
                PBNavigator.getInstance().goTeamAppointApplyList(this, mAppoint, REQUEST_APPLY_OPERATE);
                break;
            case R.id.Item_GameDetail: {
                // Game detail opens only when the appointment carries a game id.
                if (!TextUtils.isEmpty(mAppoint.getGameId())) {
                    PBNavigator.getInstance().goMatchDetail(this, mAppoint.getGameId());
                }
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Opens a bottom sheet for contacting one side. Home uses the appointment's phone, WeChat and
     * QQ fields and the checked home or reference id. Away uses the away fields and the away id.
     * Each button whose value is empty is hidden. Otherwise the value is stored in its tag, which
     * the click listener casts back to String.
     */
    protected void showContactDialog(boolean isHome) {
        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_appoint_contact);
        Dialog dialog_ = dialog.getDialog();
        Window window = dialog_.getWindow();
        // The window is placed at the bottom, slides with the bottom-dialog animation and spans
        // the full width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = dialog.getContentView();

        TextView targetView = (TextView) view.findViewById(R.id.TargetView);
        TextView DialToBTN = (TextView) view.findViewById(R.id.DialToBTN);
        TextView WChatBTN = (TextView) view.findViewById(R.id.WChatBTN);
        TextView QQBTN = (TextView) view.findViewById(R.id.QQBTN);
        TextView TalkToBTN = (TextView) view.findViewById(R.id.TalkToBTN);

        Appointment appoint = mAppoint;
        String phone;
        String wxNO;
        String qqNO;
        String nick;
        if (isHome) {
            targetView.setText(R.string.ContactHome);
            phone = appoint.getPhone();
            wxNO = appoint.getWeiXin();
            qqNO = appoint.getQQ();
            nick = ConvertUtil.getCheckedString(appoint.getHomeId(), appoint.getReferenceId());
        } else {
            targetView.setText(R.string.ContactAway);
            phone = appoint.getAwayPhone();
            wxNO = appoint.getAwayWeiXin();
            qqNO = appoint.getAwayQQ();
            nick = appoint.getAwayId();
        }

        if (TextUtils.isEmpty(phone)) {
            DialToBTN.setVisibility(View.GONE);
        } else {
            DialToBTN.setTag(phone);
        }

        if (TextUtils.isEmpty(wxNO)) {
            WChatBTN.setVisibility(View.GONE);
        } else {
            WChatBTN.setTag(wxNO);
        }

        if (TextUtils.isEmpty(qqNO)) {
            QQBTN.setVisibility(View.GONE);
        } else {
            QQBTN.setTag(qqNO);
        }

        if (TextUtils.isEmpty(nick)) {
            TalkToBTN.setVisibility(View.GONE);
        } else {
            // The chat button's tag holds a group id built from the team id, not the raw id.
            // goChat receives this group id.
            TalkToBTN.setTag(Team.createGroupId(nick));
        }
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {

                switch (view.getId()) {
                    case R.id.DialToBTN:
                        EnvUtils.dialTo(TeamAppointDetailActivity.this, (String) view.getTag());
                        break;
                    case R.id.WChatBTN:
                        copyToClipboard((String) view.getTag(), "复制成功，请到微信中搜索添加");
                        break;
                    case R.id.QQBTN:
                        copyToClipboard((String) view.getTag(), "复制成功，请到QQ中搜索添加");
                        break;
                    case R.id.TalkToBTN:
                        SocialNavigator.getInstance().goChat(TeamAppointDetailActivity.this, (String) view.getTag());
                        break;
                }
                // The sheet closes after any button click, including one that only copies text.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Puts the text on the system clipboard through the older setText API and shows the given
     * toast. The toast tells the user which app to paste the number into.
     */
    protected void copyToClipboard(String content, String toast) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(content);
        showToast(toast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing, so both request codes are ignored.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_APPLY:
                // After a successful apply, the status is locked to "applied" so the user cannot
                // apply twice from this view.
                mStatusView.setText("已申请");
                mStatusView.setClickable(false);
                // Falls through on purpose so a returned appointment is also applied to the
                // screen.
                getApplys();
                // fall through
            case REQUEST_APPLY_OPERATE: {
                // Only a non-null "data" extra replaces mAppoint. A result without one leaves the
                // current appointment in place.
                Appointment newAppoint = data == null ? null : (Appointment) data.getParcelableExtra("data");
                if (newAppoint != null) {
                    mAppoint = newAppoint;
                    updateInfo(mAppoint);
                }
            }
            break;
        }
    }

    /**
     * 信息显示
     */
    protected void updateInfo(Appointment appoint) {
        ImageView HomeBadgeView = (ImageView) findViewById(R.id.HomeBadgeView);
        TextView HomeNameView = (TextView) findViewById(R.id.HomeNameView);
        ImageView AwayBadgeView = (ImageView) findViewById(R.id.AwayBadgeView);
        TextView AwayNameView = (TextView) findViewById(R.id.AwayNameView);
        TextView TimeView = (TextView) findViewById(R.id.TimeView);
        TextView SiteView = (TextView) findViewById(R.id.SiteView);
        TextView FeeView = (TextView) findViewById(R.id.FeeView);
        TextView GameRuleView = (TextView) findViewById(R.id.GameRuleView);
        TextView RemarkView = (TextView) findViewById(R.id.RemarkView);

        // The remark row is hidden when the remark is empty, but the remark text is still set
        // below.
        showView(R.id.Item_Remark, !TextUtils.isEmpty(appoint.getRemark()));
        // 显示信息
        String badge = (String) ConvertUtil.getDisplayText(this, appoint.getHomeBadge(), appoint.getTeamBadge());
        if (!TextUtils.isEmpty(badge)) {
            GlideUtil.displayImage(badge, HomeBadgeView);
        }
        if (!TextUtils.isEmpty(appoint.getAwayBadge())) {
            GlideUtil.displayImage(appoint.getAwayBadge(), AwayBadgeView);
        }
        // The home name is picked from the home name and the team name, then from the EmptyValue
        // string if that result is also empty.
        HomeNameView.setText(ConvertUtil.getDisplayText(this, (String) ConvertUtil.getDisplayText(this, appoint.getHomeName(), appoint.getTeamName()), R.string.EmptyValue));
        AwayNameView.setText(ConvertUtil.getDisplayText(this, appoint.getAwayName(), R.string.EmptyValue));
        ImageView HomeColorView = (ImageView) findViewById(R.id.HomeColorView);
        HomeColorView.setColorFilter(ConvertUtil.getUniformColor(this, appoint.getHomeUniform()));
        // The away colour swatch is made visible only when an away uniform exists. A null uniform
        // leaves its layout default untouched.
        if (appoint.getAwayUniform() != null) {
            ImageView AwayColorView = (ImageView) findViewById(R.id.AwayColorView);
            AwayColorView.setVisibility(View.VISIBLE);
            AwayColorView.setColorFilter(ConvertUtil.getUniformColor(this, appoint.getAwayUniform()));
        }

        TimeView.setText(ConvertUtil.convertStartEndRichTime(this, appoint.getStartTime(), appoint.getEndTime()));
        SiteView.setText(appoint.getSiteName());
        FeeView.setText(ConvertUtil.convertComposedFee(this, appoint.getFeeType(), appoint.getFee()));
        GameRuleView.setText(ConvertUtil.getGameRule(this, appoint.getGameRule()));
        RemarkView.setText(appoint.getRemark());
        ConvertUtil.setAppointStatus(this, appoint, mStatusView);
        // A succeeded appointment exposes away contact and game detail. Otherwise both stay
        // hidden, and the creator also sees the application row, with applicants loaded through
        // getApplys.
        if (appoint.isSucceed()) {
            showView(R.id.Item_ContactAway, true);
            showView(R.id.Item_GameDetail, true);
        } else {
            showView(R.id.Item_ContactAway, false);
            showView(R.id.Item_GameDetail, false);
            if (TextUtils.equals(appoint.getCreatorId(), SocialContext.getInstance().getCurrentUserId())) {
                showView(R.id.Item_Apply, true);
                getApplys();
            }
        }
    }

    /**
     * Rebuilds the applicant strip from scratch each time, so repeated loads do not stack badges.
     * With no records the strip is left empty.
     */
    private void updateApplys(OperateRecordArrayResp resp) {
        OrderLinerLayout applyLayout = (OrderLinerLayout) findViewById(R.id.ApplyContainer);
        applyLayout.removeAllViews();
        OperateRecord[] applys = resp.getResult();
        int length = applys == null ? 0 : applys.length;
        if (length == 0) {
            return;
        }

        // Index 0 is a 15dp spacer. This is why each badge is inserted at i + 1 below.
        applyLayout.addView(new Space(this), new ViewGroup.LayoutParams(DimenUtil.dip2px(this, 15), ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = DimenUtil.dip2px(this, 2);
        int size = DimenUtil.dip2px(this, 28);
        // The negative left margin pulls each 28dp circle 12dp to the left, onto its neighbour.
        int margin = DimenUtil.dip2px(this, -12);
        // At most three badges are drawn, however many records arrive.
        final int count = Math.min(applys.length, 3);
        for (int i = 0; i < count; i++) {

            ImageView imageView = new ImageView(this);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(R.drawable.ic_default_badge);
            OrderLinerLayout.LayoutParams params = new OrderLinerLayout.LayoutParams(size, size);
            params.leftMargin = margin;

            // Order values count down. With three records the badges get 3, 2 and 1, so the first
            // record, newest by the query's sort, carries the highest order.
            params.order = count - i;
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.bg_com_circle_white);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            applyLayout.addView(imageView, i + 1);

            OperateRecord item = applys[i];
            // The applicant's home id is kept in a keyed tag on the badge.
            imageView.setTag(R.id.ApplyContainer, item.getHomeId());
            GlideUtil.displayAvatar(item.getHomeBadge(), imageView);
        }
        // The more button appears only when three badges are drawn, that is, when there are at
        // least three applications.
        showView(R.id.MoreBTN, count == 3);
    }

    /**
     * Queries appointments by id and takes the first result. On failure, or when the response or
     * result array is empty, the current mAppoint is kept. The screen is redrawn in every case
     * except a failure with no appointment.
     */
    public void getAppoint(long id) {
        showLoading();
        QueryAppointParam param = new QueryAppointParam();
        param.setId(id);
        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {
            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                showError(e);
                if (mAppoint != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInfo(mAppoint);
                        }
                    });
                }
                hideLoading();
            }

            @Override
            public void onSuccess(AppointListResp resp) {
                Appointment appoint = mAppoint;
                Appointment[] results = resp != null ? resp.getResult() : null;
                // Given results [A, B], A becomes the appointment. Given an empty array, the
                // intent's appointment stays.
                appoint = results != null && results.length > 0 ? results[0] : appoint;
                mAppoint = appoint;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo(mAppoint);
                    }
                });
                hideLoading();
            }
        });
    }

    /**
     * Searches apply records for this appointment, passing its numeric id as a string scope id.
     * Records are requested by create_time with sort value -1. Failures are only logged, leaving
     * the strip as it was.
     */
    public void getApplys() {
        SearchOperateParam param = new SearchOperateParam();
        param.setScope("challenge");
        param.setScopeId(String.valueOf(mAppoint.getId()));

        param.setType("apply");
        param.setKeyword("create_time");
        param.setSort(-1);
        PBHttpGate.getInstance().searchOperationRecord(param, new ICallback<OperateRecordArrayResp>() {
            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(final OperateRecordArrayResp operateRecordArrayResp) {
                // A null response skips the redraw, so any badges already shown stay on screen.
                if (operateRecordArrayResp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateApplys(operateRecordArrayResp);
                        }
                    });
                }
            }
        });

    }

}
