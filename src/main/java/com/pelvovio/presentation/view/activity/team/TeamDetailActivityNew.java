/*
 * Shows one team's detail screen: badge, name, follow state, win/draw/loss record, a single match
 * card and a list of the team's competitions. From here the user can join, claim, follow, share or
 * open the team's sub-screens. The team id comes from the intent's Team parcel or from a
 * navigation URI's team_id. initDataContext builds a TeamViewModel and asks it for the team, and
 * the model's results come back through onExecuteSuccess and onExecuteFail, keyed by task id.
 * updateTeam is the main refresh path: it stores the team, then runs updateUserLayout (which ends
 * in updateSchedule), updateTeamRecord and loadCompetitions. App events registered in onCreate and
 * dropped in onDestroy let other screens trigger refreshes, and this screen broadcasts its own
 * team updates with a tag so it can ignore them.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.dortera.transo.TransoException;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.competition.GetTeamCompetitionParam;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.team.AddTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.pelvovio.presentation.view.widget.ActivityCardView;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.share.TeamDetailContentProvider;
import com.branebex.RegionManager;
import com.branebex.bean.City;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.share.ShareService;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.BarUtil;
import com.torletor.utils.DataUtils;
import com.torletor.utils.EventUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as observer for the view-model's task callbacks, handler for the app event hub and click
 * listener for competition list items. mTeam and mTeamId are the state shared by all paths;
 * mTeamId can be known before mTeam arrives from the server.
 */
public class TeamDetailActivityNew extends BaseActivity implements TeamViewModel.TeamViewObserver, EventHandler, ItemClickListener {
    /**
     * Request codes for screens started from here. onActivityResult handles only
     * REQUEST_CLAIM_TEAM and REQUEST_EDIT_MEMBER_INFO, so REQUEST_SECTIONS results fall into its
     * default branch.
     */
    private static final int REQUEST_CLAIM_TEAM = 101;
    private static final int REQUEST_EDIT_MEMBER_INFO = 100;
    private static final int REQUEST_SECTIONS = 102;
    private static final String TAG = "TeamDetail";
    ActivityCardView mActivityCardView;
    private CompetitionAdapter mAdapter;
    private TextView mApplyBTN;
    private CommonDialog mApplyDialog;
    private ImageView mBadgeView;
    private TextView mCodeView;
    private ListView mListView;
    /**
     * The current user's record in mMemberList. handleMemberList sets it when the user is found
     * and clears it when the list is empty. A REQUEST_EDIT_MEMBER_INFO result replaces it.
     * SettingBTN refuses access while it is null.
     */
    protected TeamMember mMemberInfo;
    /**
     * Stays null until the first member load returns. loadMembers(false) treats null as "not
     * loaded yet".
     */
    protected List<TeamMember> mMemberList;
    protected TeamViewModel mModel;
    private TextView mNameView;
    /**
     * The bubble popup from the right action icon. It is built on first use and reused. onClick
     * dismisses it on every click.
     */
    private PopupWindow mPopActionDialog;
    protected Team mTeam;
    protected String mTeamId;
    private TextView mTotalNum;
    private TextView mVFLNum;
    private TextView mWiningProbability;

    /**
     * Called from the join dialog with the typed text. Nothing is sent while mTeam is null,
     * because the request path needs the captain id and team id.
     */
    private void applyJoinTeam(String invitationCode) {
        if (this.mTeam == null) {
            return;
        }
        // A non-empty invitation code adds the user to the team directly (TASK_ADD_MEMBER). An
        // empty one sends a join request to the captain instead (TASK_APPLY_JOIN_TEAM).
        if (!TextUtils.isEmpty(invitationCode)) {
            AddTeamMemberParam addTeamMemberParam = new AddTeamMemberParam();
            User currentUser = SocialContext.getInstance().getCurrentUser();
            addTeamMemberParam.setInvitationCode(invitationCode);
            addTeamMemberParam.setAvatar(currentUser.getAvatar());
            addTeamMemberParam.setNickname(currentUser.getNickName());
            addTeamMemberParam.setUserId(currentUser.getId());
            addTeamMemberParam.setTeamId(this.mTeamId);
            addTeamMemberParam.setPhone(currentUser.getPhone());
            this.mModel.addTeamMember(addTeamMemberParam);
            return;
        }
        AddOperateParam addOperateParam = new AddOperateParam();
        addOperateParam.setTargetId(this.mTeam.getCaptain());
        addOperateParam.setType("apply");
        addOperateParam.setScope("team");
        addOperateParam.setScopeId(this.mTeam.getId());
        // onExecuteSuccess matches this task id to disable the apply button.
        this.mModel.addOperate(addOperateParam, TASK_APPLY_JOIN_TEAM);
    }

    /**
     * Broadcasts the team just fetched from the server so other screens can update the group's
     * name and badge. The full Team object travels in the bundle under "data".
     */
    private void dispatchNewTeamInfo() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", this.mTeam);
        // This tag is what handle() uses to skip this screen's own GROUP_INFO_CHANGED events.
        bundle.putString("tag", "TeamDetail");
        EventUtils.dispatchGroupInfoChange(this.mTeam.getGroupId(), this.mTeam.getName(), this.mTeam.getBadge(), bundle);
    }

    private void hideApplyDialog() {
        if (this.mApplyDialog != null) {
            this.mApplyDialog.dismiss();
        }
    }

    /**
     * Fetches the competition list at most once per team context. A non-null mAdapter is the
     * guard, and initDataContext nulls it so that a new team loads again. The request asks for up
     * to 100 competitions with status 3 for mTeamId.
     */
    private void loadCompetitions() {
        if (this.mAdapter != null) {
            return;
        }
        this.mAdapter = new CompetitionAdapter();
        this.mAdapter.setItemClickListener(this);
        this.mListView.setAdapter(this.mAdapter);
        GetTeamCompetitionParam getTeamCompetitionParam = new GetTeamCompetitionParam();
        getTeamCompetitionParam.setLimit(100);
        getTeamCompetitionParam.setTeamId(this.mTeamId);
        getTeamCompetitionParam.setStatus(3);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", getTeamCompetitionParam);
        PBHttpGate.getInstance().getTeamCompetitions(getTeamCompetitionParam, new ICallback<SessionArrayResp>() {
            @Override
            public void onFail(Throwable th) {
                if (th != null) {
                    th.printStackTrace();
                }
                // On failure the adapter is emptied through the same path as an empty result, so
                // the list view gets hidden.
                TeamDetailActivityNew.this.updateCompetitions(null);
            }

            @Override
            public void onSuccess(final SessionArrayResp sessionArrayResp) {
                // The success callback switches to the UI thread before touching the adapter and
                // views.
                TeamDetailActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDetailActivityNew.this.updateCompetitions(sessionArrayResp);
                    }
                });
            }
        });
    }

    /**
     * Each of the four popup buttons routes to onClick, which first dismisses the popup and then
     * handles the button by its id.
     */
    private void showActionDialog(View view) {
        if (this.mPopActionDialog == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.lt_team_detail_action_dialog, (ViewGroup) null);
            View createScheduleBtn = bubbleLayout.findViewById(R.id.CreateScheduleBTN);
            View createAppointBtn = bubbleLayout.findViewById(R.id.CreateAppointBTN);
            View publishWeiboBtn = bubbleLayout.findViewById(R.id.PublishWeiboBTN);
            View settingBtn = bubbleLayout.findViewById(R.id.SettingBTN);
            createScheduleBtn.setOnClickListener(this);
            createAppointBtn.setOnClickListener(this);
            publishWeiboBtn.setOnClickListener(this);
            settingBtn.setOnClickListener(this);
            this.mPopActionDialog = BubblePopupHelper.create(this, bubbleLayout);
        }
        int[] location = new int[2];
        // Example: an anchor at (900, 60) that is 100 px wide and 80 px tall puts the popup at x =
        // 900 - 120 = 780 and y = 60 + 72 = 132.
        view.getLocationInWindow(location);
        // Place the bubble below the anchor, shifted to its left
        this.mPopActionDialog.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - ((int) (view.getWidth() * 1.2f)), location[1] + ((int) (view.getHeight() * 0.9f)));
    }

    /**
     * Writes an empty string when there is no team, no area code or no matching city, so stale
     * text in mCodeView (such as an invitation code) is cleared.
     */
    private void showTeamCity(Team team) {
        String cityName = "";
        if (team != null && !TextUtils.isEmpty(team.getAreaCode())) {
            City searchCity = RegionManager.getInstance().searchCity(team.getAreaCode());
            if (searchCity != null) {
                cityName = searchCity.name;
            }
        }
        this.mCodeView.setText(cityName);
    }

    /**
     * A response that arrives after the adapter has been dropped is ignored.
     */
    private void updateCompetitions(SessionArrayResp sessionArrayResp) {
        if (this.mAdapter == null) {
            return;
        }
        this.mAdapter.removeAll();
        // Rows are added only when the count is positive and the result array is non-null.
        // Otherwise the list stays empty.
        if (sessionArrayResp != null && sessionArrayResp.getCount() > 0 && sessionArrayResp.getResult() != null) {
            this.mAdapter.add(Arrays.asList(sessionArrayResp.getResult()));
        }
        this.mAdapter.notifyDataSetChanged();
        // The competition list is shown only when it has rows.
        showView(R.id.CompetitionListView, this.mAdapter.getCount() > 0);
        this.mBadgeView.requestFocus();
    }

    @Override
    protected IViewModel getViewModel() {
        return this.mModel;
    }

    /**
     * Every branch returns 0. Match events refresh only the match card, group events are filtered
     * to this team where they carry a team id, and events of other types are ignored.
     */
    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case PBEvent.ACTIVITY_CREATED:
            case PBEvent.ACTIVITY_FINISHED:
            case PBEvent.ACTIVITY_CANCELED:
            case PBEvent.ACTIVITY_INFO_CHANGED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDetailActivityNew.this.updateSchedule();
                    }
                });
                return 0;
            case AppEvent.GROUP_JOIN_ACCEPTED:
                Bundle extra = event.getExtra();
                // Only a join accepted for this team forces a member reload and switches the
                // screen to the member layout.
                if (TextUtils.equals(extra.getString("team_id"), this.mTeamId)) {
                    loadMembers(true);
                    updateUserLayout(true);
                    return 0;
                }
                return 0;
            case AppEvent.GROUP_BECOME_OWNER:
                showToast("你已成为该球队领队");
                return 0;
            case AppEvent.GROUP_EXIT:
                showToast("你已退出该球队");
                finish();
                return 0;
            case AppEvent.GROUP_INFO_CHANGED:
                Bundle extra2 = event.getExtra();
                if (extra2 != null) {
                    Team team = (Team) extra2.getParcelable("data");
                    // Three checks apply: the event must carry a team, the team must be this one,
                    // and the event must not be this screen's own broadcast from
                    // dispatchNewTeamInfo, which carries the "TeamDetail" tag.
                    if (team != null && TextUtils.equals(team.getId(), this.mTeamId) && !TextUtils.equals(extra2.getString("tag"), "TeamDetail")) {
                        updateTeam(team);
                        return 0;
                    }
                    return 0;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Opens the schedules of the clicked competition for this team, started for result under
     * REQUEST_SECTIONS.
     */
    @Override
    public void handleItemClick(View view, int position, int id) {
        PBNavigator.getInstance().goTeamCompSchedules(this, this.mTeam, this.mAdapter.get(position), null, REQUEST_SECTIONS);
    }

    /**
     * Stores the list and looks for the current user's entry, taking the first match. If a
     * non-empty list has no entry for the user, mMemberInfo keeps its earlier value.
     */
    protected void handleMemberList(List<TeamMember> list) {
        this.mMemberList = list;
        if ((list != null ? list.size() : 0) <= 0) {
            this.mMemberInfo = null;
            return;
        }
        String currentUserId = SocialContext.getInstance().getCurrentUserId();
        Iterator<TeamMember> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            TeamMember next = it.next();
            if (TextUtils.equals(next.getUserId(), currentUserId)) {
                this.mMemberInfo = next;
                break;
            }
        }
    }

    /**
     * Runs from onCreate and from onNewIntent, so the screen can switch to another team. A Team
     * parcel under "data" takes priority. The URI's team_id is read only when no parcel is
     * present.
     */
    protected void initDataContext(Intent intent) {
        Team team = (Team) intent.getParcelableExtra("data");
        if (team == null) {
            Uri checkNavigateUri = DataUtils.checkNavigateUri(intent.getData());
            if (checkNavigateUri != null) {
                this.mTeamId = checkNavigateUri.getQueryParameter("team_id");
            }
        }
        // Without a team or an id there is nothing to show, so the screen closes.
        if (team == null && TextUtils.isEmpty(this.mTeamId)) {
            showToast("缺少球队信息");
            finish();
            return;
        }
        // When a parcel came in, updateTeam below also sets mTeamId to the team's own id before
        // the server request is made.
        if (this.mTeamId == null) {
            this.mTeamId = team.getId();
        }
        // Drops the old competition adapter so that loadCompetitions, called from updateTeam,
        // builds a new one and fetches again for this team.
        if (this.mAdapter != null) {
            this.mAdapter.removeAll();
            this.mAdapter.notifyDataSetChanged();
            this.mAdapter = null;
        }
        // The model is created with the previous mTeam, which is null on first launch. updateTeam
        // then passes it the new team through setTeam.
        this.mModel = new TeamViewModel(this, this.mTeam);
        if (team != null) {
            updateTeam(team);
        }
        // The server copy is always fetched, even when a team came in the intent. The intent copy
        // only fills the screen until TASK_GET_TEAM_INFO_BY_IDS returns.
        this.mModel.getTeamById(this.mTeamId);
    }

    /**
     * Membership is decided by TeamMatchHelper from the team id alone. The loaded member list is
     * not used.
     */
    protected boolean isMyTeam() {
        return TeamMatchHelper.isMyTeam(this.mTeamId);
    }

    /**
     * force skips the cached-list check. Nothing happens before initDataContext has created the
     * model. Limit Integer.MAX_VALUE with offset 0 fetches every member in a single request.
     */
    protected void loadMembers(boolean force) {
        if (force || this.mMemberList == null) {
            if (this.mModel != null) {
                SearchTeamMemberParam searchTeamMemberParam = new SearchTeamMemberParam();
                searchTeamMemberParam.setTeamId(this.mTeamId);
                searchTeamMemberParam.setLimit(Integer.MAX_VALUE);
                searchTeamMemberParam.setOffset(0);
                this.mModel.getTeamMember(searchTeamMemberParam);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled screens change nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EDIT_MEMBER_INFO:
                // The member settings screens return the updated member record, which replaces the
                // cached one.
                TeamMember teamMember = (TeamMember) intent.getParcelableExtra("data");
                if (teamMember != null) {
                    this.mMemberInfo = teamMember;
                    return;
                }
                return;
            case REQUEST_CLAIM_TEAM:
                // After a claim request the button is relabelled as already applied and stops
                // taking clicks.
                this.mApplyBTN.setText("已申请认领球队");
                this.mApplyBTN.setClickable(false);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means a click on any popup button also closes the popup.
        if (this.mPopActionDialog != null) {
            this.mPopActionDialog.dismiss();
        }
        if (view.getId() == R.id.IV_Left) {
            onBackPressed();
        } else if (this.mTeam != null) {
            switch (view.getId()) {
                case R.id.IV_Right:
                    showActionDialog(view);
                    return;
                case R.id.ApplyBTN:
                    // Members have no apply action, so the click does nothing.
                    if (TeamMatchHelper.isMyTeam(this.mTeam.getId())) {
                        return;
                    }
                    // A team number of 0 means the button offers to claim the team
                    // (REQUEST_CLAIM_TEAM). Otherwise it opens the join dialog. Both paths require
                    // a bound phone number.
                    if (this.mTeam.getTeamNumber() == 0) {
                        if (ConditionsChecker.checkUserPhone(this)) {
                            PBNavigator.getInstance().goClaimTeam(this, this.mTeam, REQUEST_CLAIM_TEAM);
                            return;
                        }
                        return;
                    } else if (ConditionsChecker.checkUserPhone(this, "加入球队需要绑定手机号，以便球队领队联系您")) {
                        showApplyDialog();
                        return;
                    } else {
                        return;
                    }
                case R.id.FollowBTN:
                    if (!ConditionsChecker.checkUserSession(this)) {
                        return;
                    }
                    // Relation 1 or 2 counts as following, the same test that updateTeam uses for
                    // the button label. The click toggles between unfollow and follow.
                    int relation = UserCenter.getInstance().getRelation(this.mTeam.getGroupId());
                    if (relation == 2 || relation == 1) {
                        this.mModel.cancelFollow(this.mTeam.getGroupId());
                        return;
                    } else {
                        this.mModel.follow(this.mTeam.getGroupId());
                        return;
                    }
                case R.id.share_iv:
                    ShareService.getInstance().share(this, new TeamDetailContentProvider(this.mTeam));
                    return;
                case R.id.Item_Member:
                    TeamMemberManagerActivity.startActivity(this, this.mTeam, this.mTeam.getId());
                    return;
                case R.id.Item_Album:
                    PBNavigator.getInstance().goAlbum(this, "team", this.mTeam.getId(), TeamMatchHelper.isMyTeam(this.mTeam.getId()));
                    return;
                case R.id.Item_Weibo:
                    SocialNavigator.getInstance().goLifeCircle(this, this.mTeam.getGroupId());
                    return;
                case R.id.Item_Chat:
                    if (!ConditionsChecker.checkUserSession(this)) {
                        return;
                    }
                    SocialNavigator.getInstance().goChat(this, this.mTeam.getGroupId());
                    return;
                case R.id.Item_Notice:
                    if (!ConditionsChecker.checkUserSession(this)) {
                        return;
                    }
                    PBNavigator.getInstance().goTeamNotice(this, this.mTeam.getId());
                    return;
                case R.id.Item_Account:
                    if (!ConditionsChecker.checkUserSession(this)) {
                        return;
                    }
                    PBNavigator.getInstance().goTeamAccountActivity(this, this.mTeam.getId());
                    return;
                case R.id.MoreCompetitionView:
                    PBNavigator.getInstance().goTeamCompetitions(this, this.mTeam);
                    return;
                case R.id.Item_Schedule:
                    if (TeamMatchHelper.isMyTeam(this.mTeam.getId())) {
                        PBNavigator.getInstance().goTeamSchedule(this, this.mTeam.getId());
                        return;
                    } else {
                        showToast("请先加入该球队");
                        return;
                    }
                case R.id.Item_Activity:
                    // The card opens the match it currently shows. An empty card does nothing.
                    TeamMatch match = this.mActivityCardView.getMatch();
                    if (match != null) {
                        PBNavigator.getInstance().goMatchDetail(this, match.getId());
                        return;
                    }
                    return;
                case R.id.CreateScheduleBTN:
                    // The three popup actions (create match, create appointment and publish a
                    // post) are for members only. Non-members get a toast instead.
                    if (TeamMatchHelper.isMyTeam(this.mTeam.getId())) {
                        PBNavigator.getInstance().goCreateMatch(this, this.mTeam);
                        return;
                    } else {
                        showToast("请先加入该球队");
                        return;
                    }
                case R.id.CreateAppointBTN:
                    if (TeamMatchHelper.isMyTeam(this.mTeam.getId())) {
                        PBNavigator.getInstance().goCreateTeamAppoint(this, this.mTeam);
                        return;
                    } else {
                        showToast("请先加入该球队");
                        return;
                    }
                case R.id.PublishWeiboBTN:
                    if (TeamMatchHelper.isMyTeam(this.mTeam.getId())) {
                        SocialNavigator.getInstance().goPublishWeiboGate(this, this.mTeam.getGroupId());
                        return;
                    } else {
                        showToast("请先加入该球队");
                        return;
                    }
                case R.id.SettingBTN:
                    if (!ConditionsChecker.checkUserSession(this)) {
                        return;
                    }
                    // Settings need the current user's member record. Admins and plain members get
                    // different screens, and both report back under REQUEST_EDIT_MEMBER_INFO.
                    if (this.mMemberInfo == null) {
                        showToast("暂无权限");
                        return;
                    } else if (this.mTeam.isAdmin(SocialContext.getInstance().getCurrentUserId())) {
                        TeamMoreForCaptainActivity.startActivity(this, this.mTeam, this.mMemberInfo, REQUEST_EDIT_MEMBER_INFO);
                        return;
                    } else {
                        TeamMoreForMemberActivity.startActivity(this, this.mTeam, this.mMemberInfo, REQUEST_EDIT_MEMBER_INFO);
                        return;
                    }
                default:
                    // Ids not handled here go to the base activity.
                    super.onClick(view);
                    return;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        BarUtil.initStatusBar(this);
        setContentView(R.layout.activity_team_detail_new);
        // The status bar height is added to the action bar's top margin so the bar sits below the
        // status bar that initStatusBar set up.
        View actionBar = findViewById(R.id.ActionBar);
        if (actionBar != null) {
            ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += BarUtil.getStatusBarHeight(this);
                actionBar.setLayoutParams(layoutParams);
            }
        }
        this.mBadgeView = (ImageView) findViewById(R.id.BadgeView);
        this.mNameView = (TextView) findViewById(R.id.NameView);
        this.mCodeView = (TextView) findViewById(R.id.CodeView);
        this.mActivityCardView = (ActivityCardView) findViewById(R.id.ActivityCardView);
        this.mListView = (ListView) findViewById(R.id.CompetitionListView);
        // The match card starts empty and shows its "more" option only for members. updateSchedule
        // fills it in later.
        this.mActivityCardView.setOnClickListener(this);
        this.mActivityCardView.setShowMore(isMyTeam());
        this.mActivityCardView.bindData(null, 0);
        this.mTotalNum = (TextView) findViewById(R.id.total_num);
        this.mVFLNum = (TextView) findViewById(R.id.v_f_l_num);
        this.mWiningProbability = (TextView) findViewById(R.id.wining_probability_num);
        this.mApplyBTN = (TextView) findViewById(R.id.ApplyBTN);
        // Views must be found before initDataContext, because updateTeam writes to them right away
        // when the intent carries a team.
        initDataContext(getIntent());
        // These event types reach handle(). onDestroy unregisters them.
        AppEventHub.getInstance().register(this, AppEvent.GROUP_INFO_CHANGED, AppEvent.GROUP_EXIT, AppEvent.GROUP_BECOME_OWNER, AppEvent.GROUP_JOIN_ACCEPTED, PBEvent.ACTIVITY_CREATED, PBEvent.ACTIVITY_CANCELED, PBEvent.ACTIVITY_FINISHED, PBEvent.ACTIVITY_INFO_CHANGED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    /**
     * The loading indicator is hidden for every failed task before the task-specific handling.
     */
    @Override
    public void onExecuteFail(int taskId, Throwable th) {
        hideLoading();
        switch (taskId) {
            case TASK_GET_TEAM_INFO_BY_IDS:
                showError(th);
                // If the fetch fails, a placeholder team holding only the id still goes through
                // updateTeam, so the layout and match card are still set up.
                Team team = this.mTeam;
                if (team == null) {
                    team = new Team();
                    team.setId(this.mTeamId);
                }
                updateTeam(team);
                return;
            case TASK_ADD_MEMBER:
                // Only TransoException errors get a message here. Codes 403 and 404 get specific
                // toasts and any other code gets a generic retry message. Other error types show
                // nothing.
                if (th instanceof TransoException) {
                    switch (((TransoException) th).getCode()) {
                        case 403:
                            showToast("邀请码不正确");
                            break;
                        case 404:
                            showToast("球队不存在");
                            break;
                        default:
                            showToast("申请出错，请稍后重试");
                            break;
                    }
                }
                return;
            default:
                showError(th);
                return;
        }
    }

    @Override
    public void onExecuteSuccess(int taskId, Object... resultData) {
        switch (taskId) {
            case TASK_APPLY_JOIN_TEAM:
                hideLoading();
                showToast(getString(R.string.team_detail_apply_send));
                this.mApplyBTN.setText(getString(R.string.team_detail_apply_wait));
                this.mApplyBTN.setEnabled(false);
                hideApplyDialog();
                return;
            case TASK_GET_MULTI_MEMBER:
                hideLoading();
                if (resultData.length > 0) {
                    handleMemberList((List) resultData[0]);
                    return;
                }
                return;
            case TASK_GET_TEAM_INFO_BY_IDS:
                if (resultData.length > 0) {
                    // The result is a list of teams, and only the first one is used. The member
                    // list is then loaded only if it has not been loaded yet, and the fresh team
                    // is broadcast.
                    List list = (List) resultData[0];
                    updateTeam((Team) list.get(0));
                    loadMembers(false);
                    dispatchNewTeamInfo();
                } else {
                    // An empty result falls back to the current or placeholder team, the same way
                    // as the failure path.
                    showToast(getString(R.string.not_teamInfo));
                    Team team = this.mTeam;
                    if (team == null) {
                        team = new Team();
                        team.setId(this.mTeamId);
                    }
                    updateTeam(team);
                }
                hideLoading();
                return;
            case TASK_ADD_MEMBER:
                // The UI updates are posted to the UI thread. The layout switches to member mode
                // without reloading the member list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDetailActivityNew.this.hideApplyDialog();
                        TeamDetailActivityNew.this.showToast("加入球队成功");
                        TeamDetailActivityNew.this.updateUserLayout(true);
                        TeamDetailActivityNew.this.hideLoading();
                    }
                });
                return;
            // Follow and unfollow only re-render the current team, which refreshes the follow label
            // from UserCenter.
            case TASK_FOLLOW:
            case TASK_CANCEL_FOLLOW:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDetailActivityNew.this.updateTeam(TeamDetailActivityNew.this.mTeam);
                    }
                });
                hideLoading();
                return;
            default:
                super.onExecuteSuccess(taskId, resultData);
                return;
        }
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        // After login, goes to this team's detail screen again with the current mTeam.
        PBNavigator.getInstance().goTeamDetail(this, this.mTeam);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initDataContext(intent);
    }

    @Override
    public void onStartExecuting(int taskId) {
        super.onStartExecuting(taskId);
        showLoading();
    }

    /**
     * The dialog and its input field are built once and reused, so later calls only show it again.
     */
    protected void showApplyDialog() {
        if (this.mApplyDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_apply_join_team, (ViewGroup) null);
            final EditText editText = (EditText) contentView.findViewById(R.id.InputEdit);
            CommonDialog commonDialog = new CommonDialog(this, new CommonDialog.OnClickListener() {
                @Override
                public void onDialogClick(View view, Dialog dialog) {
                    // The apply button leaves the dialog open. It is closed by hideApplyDialog on
                    // TASK_APPLY_JOIN_TEAM and TASK_ADD_MEMBER. Any other button just dismisses it.
                    switch (view.getId()) {
                        case R.id.ApplyBTN:
                            TeamDetailActivityNew.this.applyJoinTeam(editText.getText().toString());
                            return;
                        default:
                            dialog.dismiss();
                            return;
                    }
                }
            });
            // The dialog is centred and sized to its content.
            commonDialog.setContentView(contentView).setGravity(Gravity.CENTER).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setBackgroundDrawableResource(android.R.color.transparent);
            this.mApplyDialog = commonDialog;
        }
        this.mApplyDialog.show();
    }

    /**
     * Members get their last match from local TeamMatchAccess storage. If none is stored, the card
     * keeps whatever it showed before. Non-members get a server search instead.
     */
    protected void updateSchedule() {
        boolean isMyTeam = isMyTeam();
        this.mActivityCardView.setTeamId(this.mTeamId);
        this.mActivityCardView.setShowMore(isMyTeam);
        if (isMyTeam) {
            TeamMatch lastTeamMatch = TeamMatchAccess.getInstance().getLastTeamMatch(this.mTeamId);
            if (lastTeamMatch != null) {
                this.mActivityCardView.bindData(lastTeamMatch, 0);
                return;
            }
            return;
        }
        // Searches this team's matches with statuses 0, 1 and 2, sort -1 on the plan_start_time
        // keyword, and takes only the first result.
        SearchTeamMatchParam searchTeamMatchParam = new SearchTeamMatchParam();
        searchTeamMatchParam.setOffset(0);
        searchTeamMatchParam.setLimit(1);
        searchTeamMatchParam.addStatus(0).addStatus(1).addStatus(2);
        ArrayList<String> teamIds = new ArrayList<>(1);
        teamIds.add(this.mTeamId);
        searchTeamMatchParam.setTeamIds(teamIds);
        searchTeamMatchParam.setSort(-1);
        searchTeamMatchParam.setKeyword("plan_start_time");
        PBHttpGate.getInstance().searchTeamMatchs(searchTeamMatchParam, new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onFail(Throwable th) {
                TeamDetailActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDetailActivityNew.this.mActivityCardView.bindData(null, 0);
                    }
                });
            }

            @Override
            public void onSuccess(TeamMatchArrayResp teamMatchArrayResp) {
                // A null response or an empty result binds null, which clears the card.
                TeamMatch[] result = teamMatchArrayResp == null ? null : teamMatchArrayResp.getResult();
                final TeamMatch teamMatch = (result == null || result.length == 0) ? null : result[0];
                TeamDetailActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDetailActivityNew.this.mActivityCardView.bindData(teamMatch, 0);
                    }
                });
            }
        });
    }

    /**
     * Even a null team is stored and passed to the model before the early return. In that case no
     * views are touched.
     */
    protected void updateTeam(Team team) {
        this.mTeam = team;
        if (this.mModel != null) {
            this.mModel.setTeam(team);
        }
        if (team == null) {
            return;
        }
        // mTeamId follows the displayed team, so isMyTeam and later requests use this id.
        this.mTeamId = team.getId();
        // The badge is loaded only when the team has a badge URL. Otherwise the previous image
        // stays.
        if (!TextUtils.isEmpty(team.getBadge())) {
            GlideUtil.displayImage(team.getBadge(), this.mBadgeView);
        }
        this.mNameView.setText(team.getName());
        TextView textView = (TextView) findViewById(R.id.FollowBTN);
        int relation = UserCenter.getInstance().getRelation(team.getGroupId());
        if (relation == 2 || relation == 1) {
            textView.setText("已关注");
        } else {
            textView.setText("关注");
        }
        // The order matters: the layout and match card first, then the record, then the one-time
        // competition load.
        updateUserLayout(isMyTeam());
        updateTeamRecord();
        loadCompetitions();
    }

    /**
     * Reads mTeam directly, so it must be called only after mTeam is set. Missing counts are
     * treated as "0" for both the display and the sums.
     */
    public void updateTeamRecord() {
        String win = this.mTeam.getWin() == null ? "0" : this.mTeam.getWin();
        String draw = this.mTeam.getDraw() == null ? "0" : this.mTeam.getDraw();
        String lose = this.mTeam.getLose() == null ? "0" : this.mTeam.getLose();
        this.mVFLNum.setText(win + "/" + draw + "/" + lose);
        int winCount = Integer.valueOf(win);
        int drawCount = Integer.valueOf(draw);
        int loseCount = Integer.valueOf(lose);
        this.mTotalNum.setText("" + (winCount + drawCount + loseCount));
        // No wins shows 0%. Wins with no losses show 100%, whatever the number of draws. Otherwise
        // the rate is wins divided by all games. Example: 3/1/1 gives a total of 5 and 3 / 5 *
        // 100, shown as "60.0%".
        if (winCount == 0) {
            this.mWiningProbability.setText("0%");
        } else if (loseCount == 0) {
            this.mWiningProbability.setText("100%");
        } else {
            this.mWiningProbability.setText(String.format("%.1f", Double.valueOf((winCount * 1.0d) / (winCount + loseCount + drawCount) * 100.0d)) + "%");
        }
    }

    /**
     * Switches the header between member and non-member mode and ends by refreshing the match card
     * through updateSchedule.
     */
    protected void updateUserLayout(boolean isMember) {
        // isMember means the current user belongs to the team. Chat becomes INVISIBLE rather than
        // GONE, so its space in the row is kept.
        findViewById(R.id.ActionLayout).setVisibility(isMember ? View.GONE : View.VISIBLE);
        int noticeVisibility = isMember ? View.VISIBLE : View.GONE;
        findViewById(R.id.Item_Chat).setVisibility(isMember ? View.VISIBLE : View.INVISIBLE);
        ((ViewGroup) findViewById(R.id.Item_Notice).getParent()).setVisibility(noticeVisibility);
        this.mActivityCardView.setShowMore(isMember);
        showView(R.id.IV_Right, isMember);
        showView(R.id.share_iv, true);
        Team team = this.mTeam;
        if (!isMember) {
            // Non-members see the team's city in mCodeView. The share icon gets a 20dp right
            // margin, and a team whose number is 0 gets the claim label on the apply button.
            showTeamCity(team);
            View shareView = findViewById(R.id.share_iv);
            ViewGroup.LayoutParams layoutParams = shareView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_20);
                shareView.setLayoutParams(layoutParams);
            }
            if (team != null && team.getTeamNumber() == 0) {
                this.mApplyBTN.setText("认领球队");
            }
        } else if (SocialContext.getInstance().isValidUser()) {
            String invitationCode = team == null ? null : team.getInvitationCode();
            this.mCodeView.setText(Html.fromHtml("邀请码：" + (TextUtils.isEmpty(invitationCode) ? "暂无" : invitationCode)));
        } else {
            showTeamCity(team);
        }
        updateSchedule();
    }
}
