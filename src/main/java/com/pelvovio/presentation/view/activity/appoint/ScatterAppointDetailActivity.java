/*
 * Shows the detail screen for one scatter appointment passed in the intent, refreshes it from the
 * server by id, and fills a list header with its time, site, fee, rule, remark, status and recruit
 * count. Every info refresh chains into a roster load: the creator gets application records
 * followed by match records, and other users get match records only. The roster load then draws up
 * to three avatars and recomputes the player count. The current user can join directly, or send a
 * request when the match needs verification; the creator can cancel through a bubble popup. The
 * mMatch field is shared by every path: it is replaced by the server copy, its player count is
 * rewritten from the roster, and its status is set on cancel.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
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
import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.IUserRecord;
import com.pelvovio.data.bean.match.ApplyMatchParam;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.OrderLinerLayout;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScatterAppointDetailActivity extends ActionBarActivityBase {

    /**
     * Request code for the squad/apply list screen; onActivityResult reloads the roster when that
     * screen returns with any result other than RESULT_CANCELED.
     */
    private static final int REQUEST_APPLY_OPERATE = 100;

    private TextView mRecruitView;
    private TextView mStatusView;
    private XListView mListView;
    /**
     * Set from the intent, then replaced by the server copy in getAppoint and mutated in
     * updateJoiners and cancelAppoint. Most methods read it without a null check and rely on
     * onCreate finishing the activity when it is missing.
     */
    private TeamMatch mMatch;
    private View mHeaderView;


    @Override
    protected IViewModel getViewModel() {
        // No view model is used by this screen.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_appoint_detail);

        // The caller must put a Parcelable TeamMatch under "data"; if it is absent, the activity
        // finishes before any view or request is touched.
        mMatch = getIntent().getParcelableExtra("data");
        if (null == mMatch) {
            finish();
            return;
        }

        mActionBar.setTheme(1);
        mActionBar.setTitle(R.string.Title_ScatterAppointDetail);
        // isCreator reads mMatch, so this must follow the null check; only that user gets the menu
        // icon that opens the cancel popup.
        if (isCreator()) {
            mActionBar.setRightImage(R.drawable.ic_menu_dot);
        }

        mStatusView = (TextView) findViewById(R.id.StatusView);
        mListView = (XListView) findViewById(R.id.ListView);
        // The list serves only as a scroller for the header: both pull gestures are off and its
        // own rows come from an empty adapter.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(EmptyAdapter.getInstance());

        // A tap on the status view reaches onClick, which runs apply only after a session check.
        findViewById(R.id.StatusView).setOnClickListener(this);

        // initHeader must run before getAppoint, because the info and roster callbacks write into
        // mRecruitView and the header views.
        initHeader();
        getAppoint(mMatch.getId());
    }

    private void initHeader() {
        // Inflated without a parent; the list supplies the header's layout params when it is
        // added.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_scatter_appoint_detail, null);
        mListView.addHeaderView(mHeaderView);

        mRecruitView = (TextView) findViewById(R.id.RecruitView);

        // The joiners row is forced visible, and its tap opens the full squad/apply list.
        showView(R.id.Item_Joiners, true);
        findViewById(R.id.Item_Site).setOnClickListener(this);
        findViewById(R.id.Item_ContactHome).setOnClickListener(this);
        findViewById(R.id.Item_Joiners).setOnClickListener(this);
    }

    private PopupWindow mPopActionDialog;

    /**
     * Builds the bubble popup only on first use and reuses it afterwards. It places the popup left
     * of and below the anchor: an anchor at window x=1000, y=50 that is 100 px wide and 100 px
     * high gives x=1000-120=880 and y=50+92=142.
     */
    private void showActionDialog(View view) {
        if (null == mPopActionDialog) {
            ViewGroup groupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_team_appoint_detail_action, null);
            BubbleLayout bl = (BubbleLayout) groupView;
            mPopActionDialog = BubblePopupHelper.create(this, bl);

            View.OnClickListener viewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.CancelBTN:
                            cancelAppoint();
                            break;
                    }
                    // Any click inside the popup closes it, including one that starts a cancel.
                    mPopActionDialog.dismiss();
                }
            };
            groupView.findViewById(R.id.CancelBTN).setOnClickListener(viewClickListener);
        }
        int[] location = new int[2];
        // 获取控件在窗口中的位置
        view.getLocationInWindow(location);
        mPopActionDialog.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (int) (view.getWidth() * 1.2f), location[1] + (int) (view.getHeight() * 0.92f));
    }

    /**
     * Rebuilds the avatar strip from scratch. A null or empty list leaves it empty and returns
     * before the player count is touched, so the count keeps its previous value.
     */
    private void updateJoiners(List<IUserRecord> list) {
        OrderLinerLayout linearLayout = (OrderLinerLayout) findViewById(R.id.ApplyContainer);
        linearLayout.removeAllViews();

        if (null == list) {
            return;
        }

        int listSize = list.size();
        if (listSize == 0) {
            return;
        }

        // A 15dp spacer sits at index 0 to absorb the first avatar's negative margin, which is why
        // the avatars are inserted at index + 1.
        Space space = new Space(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DimenUtil.dip2px(this, 15), ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(space, layoutParams);

        int padding = DimenUtil.dip2px(this, 2), size = DimenUtil.dip2px(this, 28);
        // Number of avatars actually drawn, capped at three; records past this point are only
        // counted.
        int offset = Math.min(listSize, 3);
        // A -12dp left margin makes each avatar overlap the previous one.
        int left = DimenUtil.dip2px(this, -12);
        int realOnFieldCount = 0;
        for (int index = 0; index < offset; index++) {
            CircleImageView ci = new CircleImageView(this);
            ci.setPadding(padding, padding, padding, padding);
            ci.setImageResource(R.drawable.ic_default_avatar);

            OrderLinerLayout.LayoutParams lp = new OrderLinerLayout.LayoutParams(size, size);
            lp.leftMargin = left;
            // The first avatar gets the highest order value (3, 2, 1 for three avatars);
            // OrderLinerLayout reads it from these layout params.
            lp.order = offset - index;
            ci.setLayoutParams(lp);
            ci.setBackgroundResource(R.drawable.bg_com_circle_white);
            ci.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linearLayout.addView(ci, index + 1);
            IUserRecord pr = list.get(index);
            // Only records of type 1 count as players on the field. The same test is applied to
            // the rest of the list below, so the count covers every record, not just the drawn
            // ones.
            if (pr.getRecordType() == 1) {
                realOnFieldCount++;
            }

            // Each avatar shows the default drawable until the asynchronous user lookup succeeds
            // and Glide replaces it; a failed or empty lookup keeps the default.
            String uid = pr.getRecordUserId();
            ci.setTag(R.id.ApplyContainer, uid);
            UserCenter.getInstance().getUser(uid, false, new ICallback<User>() {
                @Override
                public void onFail(Throwable error) {
                    if (null != error) {
                        error.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(User user) {
                    if (null != user) {
                        GlideUtil.displayAvatar(user.getAvatar(), ci);
                    }
                }
            });
        }

        // Example: five records with types 1, 2, 1, 1, 2 draw three avatars and give a count of 3
        // (two from the loop above, one from this loop).
        for (int index = offset; index < listSize; index++) {
            if (list.get(index).getRecordType() == 1) {
                realOnFieldCount++;
            }
        }

        // The more button appears once three avatars are drawn, which happens for any list of
        // three or more records.
        showView(R.id.MoreBTN, offset == 3);
        // The local count overwrites the server value, so both the recruit text and the full check
        // in apply follow the last loaded roster.
        mMatch.setPlayerCount(realOnFieldCount);
        updateRecruit(mMatch);
    }

    /**
     * Joins the current user directly as user type 1 to the home team's side of this game. On
     * success it reloads the roster and locks the status button.
     */
    protected void addPlayer() {
        ApplyMatchParam applyParam = new ApplyMatchParam();
        applyParam.setUserId(SocialContext.getInstance().getCurrentUserId());
        applyParam.setTeamId(mMatch.getHomeId());
        applyParam.setGameId(mMatch.getId());
        applyParam.setUserType(1);
        showLoading();
        PBHttpGate.getInstance().applyMatch(applyParam, new ICallback<TeamMatchRecord>() {
            @Override
            public void onFail(Throwable error) {
                if (null != error) {
                    error.printStackTrace();
                }
                showError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(TeamMatchRecord teamMatch) {
                hideLoading();
                getJoiners();

                updateApplied();
            }
        });
    }

    protected void apply() {

        // Uses the locally recounted player count; for example, with a limit of 10 and 10 type-1
        // records, the user only gets the full toast.
        if (mMatch.getPlayerCount() >= mMatch.getApplyLimit()) {
            showToast("报名人数已满");
            return;
        }

        // Without verification the user is added at once. Otherwise an "apply" operation record
        // for this game is sent to the home admin with the current user's phone and id, and the
        // user waits for approval.
        if (!mMatch.isNeedVerify()) {
            addPlayer();
        } else {
            AddOperateParam param = new AddOperateParam();
            param.setType("apply");
            param.setScope("game");
            param.setScopeId(String.valueOf(mMatch.getId()));
            param.setTargetId(mMatch.getHomeAdmin());
            // onClick reaches apply only after ConditionsChecker.checkUserSession passes, and the
            // current user is dereferenced here without a check.
            User user = SocialContext.getInstance().getCurrentUser();
            param.setPhone(user.getPhone());
            param.setContactId(user.getId());

            showLoading();
            PBHttpGate.getInstance().addOperationRecord(param, new ICallback<OperateRecord>() {
                @Override
                public void onFail(Throwable error) {
                    if (null != error) {
                        error.printStackTrace();
                    }
                    hideLoading();
                    showToast("申请失败，请稍后重试");
                }

                @Override
                public void onSuccess(OperateRecord record) {
                    // The roster is reloaded and the status button locked just as for a direct
                    // join, although the request still awaits approval.
                    getJoiners();
                    hideLoading();

                    updateApplied();
                }
            });
        }
    }


    /**
     * Cancels the match on the server. On success it sets status -1, writes the match to the local
     * database, redraws the header, and dispatches ACTIVITY_CANCELED carrying the updated match.
     */
    public void cancelAppoint() {
        PBHttpGate.getInstance().cancelMatch(mMatch.getId(), null, new ICallback() {
            @Override
            public void onFail(Throwable error) {
                if (null != error) {
                    error.printStackTrace();
                }
                showToast("取消约战失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                mMatch.setStatus(-1);

                // 更新本地数据库
                TeamMatchAccess.getInstance().update(mMatch);
                // View updates from this callback are posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo(mMatch);
                    }
                });

                Bundle bundle = new Bundle();
                // Uses the same "data" key the activity reads from its intent, so receivers can
                // unpack it the same way.
                bundle.putParcelable("data", mMatch);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_CANCELED, bundle));
                hideLoading();
                showToast("取消约战成功");
            }
        });
    }

    /**
     * Copies a contact id so the user can paste it into the other app named in the toast.
     */
    protected void copyToClipboard(String content, String toast) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);
        showToast(toast);
    }

    /**
     * 业务申请列表
     */
    public void getApplys() {

        // The create_time keyword with sort -1 orders the applications newest first.
        SearchOperateParam param = new SearchOperateParam();
        param.setScope("game");
        param.setScopeId(String.valueOf(mMatch.getId()));
        param.setType("apply");
        //按时间降序
        param.setKeyword("create_time");
        param.setSort(-1);

        showLoading();
        PBHttpGate.getInstance().searchOperationRecord(param, new ICallback<OperateRecordArrayResp>() {
            @Override
            public void onFail(Throwable error) {
                if (null != error) {
                    error.printStackTrace();
                }
                hideLoading();
                // A failed application search still loads the match records, so the roster shows
                // records without applications.
                getSquads(null);
            }

            @Override
            public void onSuccess(OperateRecordArrayResp result) {
                List<IUserRecord> appplys = null;
                if (null != result && null != result.getResult()) {
                    // Applications go first in the combined list, so they take the avatar slots
                    // before match records do.
                    appplys = Arrays.<IUserRecord>asList(result.getResult());
                }

                hideLoading();
                getSquads(appplys);
            }
        });
    }

    /**
     * 根据比赛Id获取比赛信息
     */
    public void getAppoint(String id) {

        // Looks the match up by a single id. The first result, if any, replaces mMatch; an empty
        // or null response keeps the copy from the intent. Both outcomes, and failure, end in
        // updateInfo.
        showLoading();
        SearchTeamMatchParam param = new SearchTeamMatchParam();
        List<String> ids = new ArrayList<String>(1);
        ids.add(id);
        param.setIds(ids);
        PBHttpGate.getInstance().searchTeamMatchs(param, new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onFail(Throwable error) {
                if (null != error) {
                    error.printStackTrace();
                }

                showError(error);
                hideLoading();

                // Even when the refresh fails, the intent's copy is still rendered and the roster
                // is still loaded.
                if (null != mMatch) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInfo(mMatch);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(TeamMatchArrayResp result) {
                TeamMatch[] teamMatchs = null;
                TeamMatch match = mMatch;
                if (null != result) {
                    teamMatchs = result.getResult();
                }

                if (null != teamMatchs && teamMatchs.length > 0) {
                    match = teamMatchs[0];
                }
                mMatch = match;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo(mMatch);
                    }
                });
                hideLoading();
            }
        });
    }

    /**
     * Creators see pending applications merged ahead of the match records; everyone else sees the
     * match records only.
     */
    public void getJoiners() {
        if (isCreator()) {
            getApplys();
        } else {
            getSquads(null);
        }
    }

    public void getSquads(final List<IUserRecord> applys) {

        SearchTeamMatchRecordParam param = new SearchTeamMatchRecordParam();
        param.setGameId(mMatch.getId());
        // At most 30 match records are requested, so the type-1 count in updateJoiners covers at
        // most 30 of them plus any applications.
        param.setLimit(30);

        showLoading();
        PBHttpGate.getInstance().searchMatchRecords(param, new ICallback<TeamMatchRecordArrayResp>() {
            @Override
            public void onFail(Throwable error) {
                if (null != error) {
                    error.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed search clears the avatar strip; the player count stays as it
                        // was, because updateJoiners returns early on null.
                        updateJoiners(null);
                    }
                });

                hideLoading();
                showError(error);
            }

            @Override
            public void onSuccess(TeamMatchRecordArrayResp result) {
                // The list starts as the applications passed in (possibly null), and the match
                // records are appended to it. If the record search returns nothing, the
                // applications alone are shown.
                List<IUserRecord> list = applys;
                if (null != result && null != result.getResult()) {
                    if (null == list) {
                        list = Arrays.<IUserRecord>asList(result.getResult());
                    } else {
                        // 申请列表可能是定长列表，先复制再追加
                        list = new ArrayList<IUserRecord>(list);
                        list.addAll(Arrays.<IUserRecord>asList(result.getResult()));
                    }
                }

                final List<IUserRecord> finalList = list;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateJoiners(finalList);
                    }
                });

                hideLoading();
            }
        });
    }

    protected boolean isCreator() {
        // The id ConvertUtil.getCheckedString returns from the home admin and home id is compared
        // with the current user; TextUtils.equals treats two nulls as equal.
        String userId = ConvertUtil.getCheckedString(mMatch.getHomeAdmin(), mMatch.getHomeId());
        return TextUtils.equals(userId, SocialContext.getInstance().getCurrentUserId());
    }


    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_Right:
                showActionDialog(view);
                break;
            default:
                super.onActionBarViewClicked(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts as a change worth reloading the roster for.
        if (Activity.RESULT_CANCELED != resultCode) {
            switch (requestCode) {
                case REQUEST_APPLY_OPERATE:
                    getJoiners();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Item_Site: {
                // Opens the map screen with the site name and coordinates; the second argument is
                // passed as null.
                MapViewerActivity.start(this, mMatch.getSiteName(),
                        null, mMatch.getLongLat());
                break;
            }
            case R.id.HomeBadgeLayout: {
                String teamId = mMatch.getHomeId();
                if (!TextUtils.isEmpty(teamId)) {
                    PBNavigator.getInstance().goTeamDetail(this, teamId);
                }
                break;
            }
            case R.id.AwayBadgeLayout: {
                String teamId = mMatch.getAwayId();
                if (!TextUtils.isEmpty(teamId)) {
                    PBNavigator.getInstance().goTeamDetail(this, teamId);
                }
                break;
            }
            case R.id.StatusView: {
                if (!ConditionsChecker.checkUserSession(this)) {
                    break;
                }

                apply();
                break;
            }
            case R.id.Item_ContactHome: {
                showContactDialog(true);
                break;
            }
            case R.id.Item_Joiners: {
                // Creator is judged by getCreator here, not by isCreator. The verification flag is
                // forwarded only for that user, so everyone else opens the list with false.
                boolean isCreator = TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), mMatch.getCreator());
                PBNavigator.getInstance().goMatchSquadApplyList(this,
                        mMatch, true,
                        (isCreator) ? mMatch.isNeedVerify()
                                : false, REQUEST_APPLY_OPERATE);
                break;
            }
            default:
                super.onClick(view);
        }
    }

    /**
     * Shows a bottom-anchored, full-width contact sheet for the home or away side. Each channel
     * with an empty value is hidden; otherwise the value is kept in the button's tag for the click
     * handler to read.
     */
    protected void showContactDialog(boolean home) {
        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_appoint_contact);
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View contentView = dialog.getContentView();
        TextView targetView = (TextView) contentView.findViewById(R.id.TargetView);
        TextView dialToView = (TextView) contentView.findViewById(R.id.DialToBTN);
        TextView wChatView = (TextView) contentView.findViewById(R.id.WChatBTN);
        TextView qqView = (TextView) contentView.findViewById(R.id.QQBTN);
        TextView talkToView = (TextView) contentView.findViewById(R.id.TalkToBTN);
        // In the home branch these values come from the home admin's phone, the WeChat id, the QQ
        // id and the home admin uid; in the away branch they come from the away-side getters,
        // except WeChat, which uses the same getWeiXin.
        String phone, wc, qq, uid;

        TeamMatch match = mMatch;
        if (home) {
            targetView.setText(R.string.ContactHome);
            phone = match.getHomeAdminPhone();
            wc = match.getWeiXin();
            qq = match.getQQ();
            uid = match.getHomeAdmin();
        } else {
            targetView.setText(R.string.ContactAway);
            phone = match.getAwayPhone();
            wc = match.getWeiXin();
            qq = match.getAwayQQ();
            uid = match.getAwayAdmin();
        }

        if (TextUtils.isEmpty(phone)) {
            dialToView.setVisibility(View.GONE);
        } else {
            dialToView.setTag(phone);
        }

        if (TextUtils.isEmpty(wc)) {
            wChatView.setVisibility(View.GONE);
        } else {
            wChatView.setTag(wc);
        }

        if (TextUtils.isEmpty(qq)) {
            qqView.setVisibility(View.GONE);
        } else {
            qqView.setTag(qq);
        }

        if (TextUtils.isEmpty(uid)) {
            talkToView.setVisibility(View.GONE);
        } else {
            // The chat button holds a group id built from the admin uid, not the uid itself, and
            // goChat receives it unchanged.
            talkToView.setTag(Team.createGroupId(uid));
        }

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DialToBTN:
                        EnvUtils.dialTo(ScatterAppointDetailActivity.this, (String) v.getTag());
                        break;
                    case R.id.WChatBTN:
                        copyToClipboard((String) v.getTag(), "复制成功，请到微信中搜索添加");
                        break;
                    case R.id.TalkToBTN:
                        SocialNavigator.getInstance().goChat(ScatterAppointDetailActivity.this, (String) v.getTag());
                        break;
                    case R.id.QQBTN:
                        copyToClipboard((String) v.getTag(), "复制成功，请到QQ中搜索添加");
                        break;
                }

                // Every button in the sheet closes it after its action runs.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Marks the user as applied: the status button stops responding and shows "已报名". It is posted
     * to the UI thread because it is called from network callbacks.
     */
    protected void updateApplied() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusView.setClickable(false);
                mStatusView.setText("已报名");
            }
        });
    }

    /**
     * Fills the header from the given match. Some fields read mMatch directly, which matches the
     * argument only because every caller passes mMatch. The remark row is hidden when the remark
     * is empty, and the poster loads only when a URL is present.
     */
    protected void updateInfo(TeamMatch match) {
        ImageView posterView = (ImageView) findViewById(R.id.PosterView);
        final TextView creatorView = (TextView) findViewById(R.id.CreatorView);
        TextView timeView = (TextView) findViewById(R.id.TimeView);
        TextView siteView = (TextView) findViewById(R.id.SiteView);
        TextView feeView = (TextView) findViewById(R.id.FeeView);
        TextView gameRuleView = (TextView) findViewById(R.id.GameRuleView);
        TextView remarkView = (TextView) findViewById(R.id.RemarkView);
        showView(R.id.Item_Remark, !TextUtils.isEmpty(match.getRemark()));
        if (!TextUtils.isEmpty(match.getPoster())) {
            GlideUtil.displayImage(match.getPoster(), posterView);
        }
        updateRecruit(match);
        // ConvertUtil formats the planned start and end times into one string, and formats the fee
        // from its type and amount.
        timeView.setText(ConvertUtil.convertStartEndRichTime(this, match.getPlanStartTime(), match.getPlanEndTime()));
        siteView.setText(match.getSiteName());
        feeView.setText(ConvertUtil.convertComposedFee(this, match.getFeeType(), match.getFee()));
        gameRuleView.setText(ConvertUtil.getGameRule(this, match.getGameRule()));
        remarkView.setText(mMatch.getRemark());
        ConvertUtil.setAppointStatus(ScatterAppointDetailActivity.this, mMatch, mStatusView);

        //显示发起人信息
        UserCenter.getInstance().getUser(match.getCreator(), false, new ICallback<User>() {
            @Override
            public void onFail(Throwable error) {

            }

            @Override
            public void onSuccess(final User user) {
                if (null != user) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            creatorView.setText(user.getNickName());
                        }
                    });
                }

            }
        });

        // Chaining the roster load here means every info refresh, including the one after a
        // cancel, also reloads joiners and recounts players.
        getJoiners();
    }

    protected void updateRecruit(TeamMatch match) {
        // The format receives the player count and the apply limit in that order, for example 4
        // and 10.
        mRecruitView.setText(getString(R.string.ScatterCountFormat, match.getPlayerCount(), match.getApplyLimit()));
    }
}
