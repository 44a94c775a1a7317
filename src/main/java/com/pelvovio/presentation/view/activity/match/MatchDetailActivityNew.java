/*
 * Shows the detail screen for one team game, drill or activity. The screen has a header with
 * badges, names, site and score, a three-tab pager of detail fragments, and a set of action
 * buttons whose visibility depends on the match state and on the current user's team roles. Intent
 * data goes into a MatchDetailModel, which runs tasks and reports back through onStartExecuting,
 * onExecuteSuccess, onExecuteFail and onMatchChanged. Those callbacks rebuild the screen with
 * init, push record lists into the fragments, or refresh single buttons. The fragments read the
 * match and records back through the MatchInfoProvider getters, and init must run before
 * notifyMatchChanged or setRecords because both walk mFragments. Editing, ending and team picking
 * happen in other screens started for a result and return through onActivityResult.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.UIUtils;
import com.pelvovio.presentation.view.fragment.match.BaseMatchDetailFragment;
import com.pelvovio.presentation.view.fragment.match.GameCommentFragmentNew;
import com.pelvovio.presentation.view.fragment.match.MatchInfoFragment;
import com.pelvovio.presentation.view.fragment.match.SquadMatchFragment;
import com.pelvovio.presentation.viewmodel.match.MatchDetailModel;
import com.pelvovio.presentation.viewmodel.match.MatchDetailObserver;
import com.pelvovio.share.MatchContentProvider;
import com.torletor.SocialContext;
import com.torletor.data.share.ShareService;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.List;

/**
 * Acts both as the data source the detail fragments query and as the observer the model notifies
 * when the match changes.
 */
public class MatchDetailActivityNew extends ActionBarActivityBase
        implements BaseMatchDetailFragment.MatchInfoProvider, MatchDetailObserver {

    /**
     * Request codes for startActivityForResult. The three values must stay distinct so
     * onActivityResult can route each returning result to its own branch.
     */
    private static final int REQUEST_EDIT_MATCH = 2;

    private static final int REQUEST_END_MATCH = 3;

    private static final int REQUEST_APPLY_JOIN = 1;

    /**
     * Holds the match, the record lists and the role checks, and runs every network task.
     * initDataContext replaces it, including when called from onNewIntent.
     */
    private MatchDetailModel mModel;

    /**
     * The three pager fragments currently attached. This is null until the first init, and each
     * init replaces the whole array.
     */
    private BaseMatchDetailFragment[] mFragments;

    /**
     * Action views are looked up again on every init. The update methods only change their
     * visibility, text and enabled state.
     */
    private Button mApplyBTN;

    private TextView mCommitScoreBTN;

    private View mAcceptBTN;

    private View mEndGameBTN;

    private View mCreateWantsBTN;

    private View mWaitCommitView;

    /**
     * Current user id read in initDataContext. updateCommitScoreButton compares it with the id of
     * whoever submitted the pending score.
     */
    private String mMyId;

    /**
     * Bubble menu opened from the action bar's right image. onClick dismisses it before handling
     * any view, so choosing a menu item closes it.
     */
    private PopupWindow mPopActionDialog;

    /**
     * Counter views inside the edit-score dialog. They are assigned when that dialog is first
     * built and read when the score is submitted.
     */
    private TextView mHomeScoreView;

    private TextView mAwayScoreView;

    /**
     * Built lazily by showEditScoreDialog and cleared in onNewIntent, so a newly delivered match
     * gets its own dialog.
     */
    private CommonDialog mEditScoreDialog;

    /**
     * The MatchInfoProvider getters read straight from mModel. A fragment calling them before
     * initDataContext has built the model would hit a null model.
     */
    @Override
    public List<TeamMatchRecord> getAwayRecords() {
        return mModel.getAwayRecords();
    }

    @Override
    public List<TeamMatchRecord> getHomeRecords() {
        return mModel.getHomeRecords();
    }

    @Override
    public TeamMatch getMatch() {
        return mModel.getMatch();
    }

    /**
     * Hands the current model to the base class. The instance changes whenever a new intent
     * arrives.
     */
    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * Resolves the match id in priority order: a parcelled "data" match, then "game_id" from a
     * view intent's uri, then the "match_id" extra. If none of these yields a match or id, the
     * screen toasts and closes before any model exists. With only an id, the header is built
     * later, when TASK_GET_MATCH_INFO succeeds.
     */
    protected void initDataContext(Intent intent) {
        TeamMatch match = intent.getParcelableExtra("data");
        Uri uri = DataUtils.checkNavigateUri(intent.getData());
        // The operation_id query parameter becomes the accept id. It is read from the navigate uri
        // whether the match came parcelled or only as an id.
        String acceptId = uri != null ? uri.getQueryParameter("operation_id") : null;
        String matchId = null;
        if (match == null) {
            if (ConvertUtil.isViewIntent(intent) && uri != null) {
                matchId = uri.getQueryParameter("game_id");
            }
            // A view intent whose uri lacks game_id, and any non-view intent, fall back to the
            // match_id extra.
            if (TextUtils.isEmpty(matchId)) {
                matchId = intent.getStringExtra("match_id");
            }
        } else {
            matchId = match.getId();
        }

        if (match == null && TextUtils.isEmpty(matchId)) {
            showToast("缺少" + ConvertUtil.getActivityTypeName(this, null) + "信息");
            finish();
            return;
        }

        mModel = new MatchDetailModel(this, match, matchId);
        mModel.setAcceptId(acceptId);
        mMyId = SocialContext.getInstance().getCurrentUserId();

        if (match != null) {
            // Passing true makes init request records and teams immediately for a parcelled match.
            init(match, true);
        }
    }

    /**
     * Pushes the model's current match into each fragment without rebuilding the pager. It
     * requires init to have filled mFragments, since iterating a null array throws.
     */
    protected void notifyMatchChanged() {
        mPopActionDialog = null;
        BaseMatchDetailFragment[] fragments = mFragments;
        TeamMatch match = mModel.getMatch();
        for (BaseMatchDetailFragment fragment : fragments) {
            fragment.onMatchChanged(match);
        }
    }

    /**
     * The right image set in onCreate opens the bubble menu anchored at that view. Every other
     * action bar view goes to the base class.
     */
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED is treated as a result that carries data.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_EDIT_MATCH:// 编辑比赛
                // The edit screen returns the updated match under "data". With no match, the
                // screen stays as it was.
                TeamMatch match = data.getParcelableExtra("data");
                if (match != null) {
                    onMatchEdited(match);
                }
                break;
            case REQUEST_END_MATCH:// 结束比赛
                match = data.getParcelableExtra("data");
                if (match != null) {
                    // An ended match goes through onMatchEnded, which rebuilds the header and tabs
                    // rather than patching them.
                    onMatchEnded(match);

                }
                break;
            case REQUEST_APPLY_JOIN:
                // JoinMatchActivity returns the chosen team id. The join is then sent with the
                // last flag false, whereas a user who belongs to exactly one team joins with true.
                String joinHome = data.getStringExtra("team_id");
                mModel.applyJoin(SocialContext.getInstance().getCurrentUserId(),
                        mModel.getMatch().getId(), joinHome, false);
                break;
            default:
                break;
        }
    }

    /**
     * One click handler serves the header views, the bottom buttons and every bubble-menu item,
     * since showActionDialog points them all here. The match is read once at the top, so each
     * branch acts on the model's match as it was at the moment of the click.
     */
    @Override
    public void onClick(View view) {
        TeamMatch match = mModel.getMatch();
        // Closing the popup first means any click, menu item or not, leaves no bubble open.
        if (mPopActionDialog != null) {
            mPopActionDialog.dismiss();
            mPopActionDialog = null;
        }
        switch (view.getId()) {
            case R.id.Item_Site:
                // The map viewer needs both a site name and coordinates. If either is null, a
                // toast is shown instead.
                if (match.getSiteName() == null || match.getLongLat() == null) {
                    showToast("该地点不支持在地图上查看");
                } else {
                    MapViewerActivity.start(this, match.getSiteName(), null, match.getLongLat());
                }
                break;
            case R.id.HomeBadgeLayout:
                if (mModel.getMatch().getHomeId() != null) {
                    PBNavigator.getInstance().goTeamDetail(this, match.getHomeId());
                }
                break;
            case R.id.CommitScoreBTN:
                // In this confirm dialog, the confirm choice approves the submitted score and the
                // other choice opens the edit-score dialog so a different score can be proposed.
                // Either choice closes this dialog.
                CommonDialog dialog = new CommonDialog(this);
                dialog.setContentView(R.layout.dialog_common_confirm).setText(R.id.title_tv, "主客双方比分为" + match.getScore())
                        .setText(R.id.confirm_tv, "确认比分").setText(R.id.cancel_tv, "比分有误").
                        setOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onDialogClick(View view, Dialog dialog) {
                                switch (view.getId()) {
                                    case R.id.cancelLayout:
                                        showEditScoreDialog();
                                        break;
                                    case R.id.confirmLayout:
                                        mModel.confirmScore(match.getId());
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.AwayBadgeLayout:
                if (mModel.getMatch().getAwayId() != null) {
                    PBNavigator.getInstance().goTeamDetail(this, match.getAwayId());
                }
                break;
            case R.id.AcceptBTN:
                // Accepting needs the accept id, taken from the link or fetched by obtainAcceptId.
                // Without it, the user only gets a toast.
                if (mModel.getAcceptId() != null) {
                    mModel.acceptMatch(mModel.getAcceptId(),
                            match.getAwayAdmin(), match.getId(), match.getAwayId());
                } else {
                    showToast("请到球队助手中接受比赛");
                }
                break;
            case R.id.EndGameBTN:
                PBNavigator.getInstance().goEndMatch(this, match, REQUEST_END_MATCH);
                break;
            case R.id.ApplyBTN:
                // Order of checks: cancel if already joined, on the side joined. Otherwise team
                // membership wins over open registration, and when both sides qualify
                // JoinMatchActivity lets the user pick. Example: a user in neither team, with only
                // the away side open, joins the away team with the flag false.
                String userId = SocialContext.getInstance().getCurrentUserId();
                if (mModel.hasJoinedMatch()) {
                    mModel.cancelApply(userId, match.getId(),
                            mModel.hasJoinHome() ? match.getHomeId() : match.getAwayId());
                } else {
                    if (mModel.isBelongHomeTeam() && mModel.isBelongAwayTeam()) {
                        // The picker needs the loaded home team. Until getMatchTeams has delivered
                        // it, the click silently does nothing.
                        if (mModel.getHomeTeam() == null) {
                            return;
                        }
                        Intent intent = new Intent(this, JoinMatchActivity.class);
                        intent.putExtra("team_home", mModel.getHomeTeam());
                        intent.putExtra("team_away", mModel.getAwayTeam());
                        startActivityForResult(intent, REQUEST_APPLY_JOIN);
                    } else if (mModel.isBelongHomeTeam()) {
                        mModel.applyJoin(userId, match.getId(), match.getHomeId(), true);
                    } else if (mModel.isBelongAwayTeam()) {
                        mModel.applyJoin(userId, match.getId(), match.getAwayId(), true);
                    } else if (match.isHomeOpenApply() && match.isAwayOpenApply()) {
                        if (mModel.getHomeTeam() == null) {
                            return;
                        }
                        Intent intent = new Intent(this, JoinMatchActivity.class);
                        intent.putExtra("team_home", mModel.getHomeTeam());
                        intent.putExtra("team_away", mModel.getAwayTeam());
                        startActivityForResult(intent, REQUEST_APPLY_JOIN);
                    } else if (match.isHomeOpenApply()) {
                        mModel.applyJoin(userId, match.getId(), match.getHomeId(), false);
                    } else if (match.isAwayOpenApply()) {
                        mModel.applyJoin(userId, match.getId(), match.getAwayId(), false);
                    } else {
                        showToast("很抱歉，" + ConvertUtil.getActivityTypeName(this, match) + "没有开放报名~");
                    }
                }
                break;
            case R.id.CreateWantsBTN:
                // The recruit post targets the home team when the user belongs to it, and
                // otherwise the away team.
                PBNavigator.getInstance().goCreateRecruitAppoint(this, match, mModel.isBelongHomeTeam() ? match.getHomeId() : match.getAwayId());
                break;
            case R.id.ShareBTN:
                share();
                break;
            case R.id.EditMatchBTN:
                PBNavigator.getInstance().goEditMatch(this, match, REQUEST_EDIT_MATCH);
                break;
            case R.id.CancelMatchBTN:
                showCancelCommitDialog();
                break;
            case R.id.EditScoreBTN:
                showEditScoreDialog();
                break;
            case R.id.AlbumBTN:
                // The album opens with access tied to whether the user has joined the match.
                PBNavigator.getInstance().goAlbum(this, "game", match.getId(), mModel.hasJoinedMatch());
                break;
            case R.id.ChatBTN:
                SocialNavigator.getInstance().goChat(this, mModel.getMatch().getGroupId());
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Sets the right-side image that later anchors the bubble menu, then reads the launching
     * intent into a model.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_match_detail_new);
        mActionBar.setRightImage(R.drawable.btn_dynamic_detail_del);
        initDataContext(getIntent());
    }

    @Override
    public void onExecuteFail(int taskId, Throwable error) {
        if (error != null) {
            error.printStackTrace();
        }
        // The loading indicator is hidden for every failure, before the task-specific handling
        // below.
        hideLoading();
        if (error != null) {
            error.printStackTrace();
        }
        // Task ids come from the model. TASK_GET_ACCEPT_ID refreshes the accept button on failure
        // as well as on success. A failed TASK_GET_MATCH_INFO is treated as the match having been
        // cancelled, and the screen closes.
        switch (taskId) {
            case TASK_APPLY_CONFIRM_SCORE:
                showToast("编辑比分出错");
                break;
            case TASK_CONFIRM_SCORE:
                showToast("确认比分出错");
                break;
            case TASK_ACCEPT_MATCH:
                showToast("接受比赛出错");
                break;
            case TASK_CANCEL_MATCH:
                showToast("取消" + ConvertUtil.getActivityTypeName(this, mModel.getMatch()) + "出错");
                break;
            case TASK_GET_ACCEPT_ID:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAcceptBTN();
                    }
                });
                break;
            case TASK_GET_MATCH_INFO:
                showToast(ConvertUtil.getActivityTypeName(this, mModel.getMatch()) + "已被取消");
                finish();
                break;
            default:
                super.onExecuteFail(taskId, error);
                break;
        }
    }

    /**
     * Routes each finished task to a screen update. View work is posted through runOnUiThread, and
     * tasks not listed here go to the base class.
     */
    @Override public void onExecuteSuccess(int taskId, Object... data) {
        switch (taskId) {
            case TASK_GET_MATCH_INFO:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A full rebuild with reload. It requests records and teams again, so a
                        // TASK_GET_RECORDS result follows.
                        init(mModel.getMatch(), true);
                        hideLoading();
                    }
                });
                break;
            case TASK_GET_RECORDS:
                // setRecords posts its own UI work, so no runOnUiThread wrapper is needed here.
                setRecords();
                hideLoading();
                break;
            case TASK_APPLY_CONFIRM_SCORE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both score tasks leave the updated match in the model. It is redrawn in
                        // place without rebuilding the pager.
                        onMatchEdited(mModel.getMatch());
                    }
                });
                hideLoading();
                break;
            case TASK_CONFIRM_SCORE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMatchEdited(mModel.getMatch());
                    }
                });
                hideLoading();
                break;
            case TASK_ACCEPT_MATCH:
                // Accepting changes the roster, so records are reloaded. Their arrival refreshes
                // the fragments and buttons again.
                mModel.getRecords();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateActionButtons();
                    }
                });
                hideLoading();
                break;
            case TASK_CANCEL_MATCH:
                hideLoading();
                // After a cancel succeeds the match no longer applies, so the screen closes.
                finish();
                break;
            case TASK_APPLY_JOIN:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Apply and cancel-apply flip the button label at once. Records are then
                        // reloaded so the member lists and the button follow the server state.
                        updateApplyBTN();
                    }
                });
                mModel.getRecords();
                hideLoading();
                break;
            case TASK_CANCEL_APPLY:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateApplyBTN();
                    }
                });
                mModel.getRecords();
                hideLoading();
                break;
            case TASK_GET_ACCEPT_ID:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAcceptBTN();
                    }
                });
                break;
            default:
                super.onExecuteSuccess(taskId, data);
                break;
        }
    }

    /**
     * Observer callback from the model. Any match change rebuilds the whole screen and reloads
     * records and teams.
     */
    @Override
    public void onMatchChanged(TeamMatch match) {
        init(match, true);
    }

    /**
     * A light update after an edit or a score change. Only site, name, score and the commit-score
     * button are redrawn, then the fragments are told through notifyMatchChanged. The pager and
     * tabs stay as they are.
     */
    protected void onMatchEdited(TeamMatch match) {
        mPopActionDialog = null;
        mModel.setMatch(match, false);
        ((TextView) findViewById(R.id.SiteView)).setText(match.getSiteName());
        ((TextView) findViewById(R.id.NameView)).setText(ConvertUtil.getActivityDisplayName(this, match));
        if (match.isGame()) {
            TextView scoreView = (TextView) findViewById(R.id.ScoreView);
            // The score text is replaced only for a finished game. Otherwise the view keeps what
            // init last wrote.
            if (match.isFinished()) {
                scoreView.setText(match.getScore());
            }
            updateCommitScoreButton();
        }
        notifyMatchChanged();
    }

    /**
     * Ending changes the status, which changes the score and button rules, so header and fragments
     * are rebuilt. Because reloadChildren is false, records and teams are not requested again.
     */
    protected void onMatchEnded(TeamMatch match) {
        mPopActionDialog = null;
        mModel.setMatch(match, false);
        init(match, false);
    }

    /**
     * A new intent may name a different match. The cached dialog, built for the old match, is
     * dropped before initDataContext replaces the model.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mEditScoreDialog = null;
        initDataContext(intent);
    }

    /**
     * Each task start shows the loading indicator. onExecuteFail and most onExecuteSuccess
     * branches hide it again.
     */
    @Override
    public void onStartExecuting(int taskId) {
        super.onStartExecuting(taskId);
        showLoading();
    }

    /**
     * Only the confirm choice cancels the match, and any click closes the dialog. A successful
     * cancel then closes the screen through TASK_CANCEL_MATCH.
     */
    public void showCancelCommitDialog() {
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.confirmLayout:
                        mModel.cancelMatch();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv,
                "确定要取消" + ConvertUtil.getActivityTypeName(this, mModel.getMatch()) + "吗?");
        dialog.setText(R.id.confirm_tv, "确认");
        dialog.setText(R.id.cancel_tv, "取消");
        dialog.show();
    }

    /**
     * Rebuilds the header and the tab pager for the given match, then recomputes the action
     * buttons. Views are looked up again on each call. With reloadChildren true, it also asks the
     * model for records and teams, whose results arrive later through onExecuteSuccess.
     */
    private void init(TeamMatch match, boolean reloadChildren) {
        ImageView homeBadgeIV = (ImageView) findViewById(R.id.HomeBadgeView);
        ImageView awayBadgeIV = (ImageView) findViewById(R.id.BadgeView);
        TextView nameView = (TextView) findViewById(R.id.NameView);
        TextView scoreView = (TextView) findViewById(R.id.ScoreView);
        TextView siteView = (TextView) findViewById(R.id.SiteView);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.TabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
        mCommitScoreBTN = (TextView) findViewById(R.id.CommitScoreBTN);
        mApplyBTN = (Button) findViewById(R.id.ApplyBTN);
        mAcceptBTN = findViewById(R.id.AcceptBTN);
        mEndGameBTN = findViewById(R.id.EndGameBTN);
        mCreateWantsBTN = findViewById(R.id.CreateWantsBTN);
        mWaitCommitView = findViewById(R.id.StatusView);

        // A missing type counts as a team game, so the VS block and the away badge are shown.
        String type = match.getType();
        if (type == null) {
            type = "game";
        }
        int titleId;
        if (type.equals("drill")) {
            titleId = R.string.Title_DrillDetail;
            showView(R.id.Item_VS, false);
            showView(R.id.AwayBadgeLayout, false);
        } else if (type.equals("activity")) {
            titleId = R.string.Title_ActivityDetail;
            showView(R.id.Item_VS, false);
            showView(R.id.AwayBadgeLayout, false);
        } else {// 球队比赛详情
            titleId = R.string.Title_MatchDetail;
            showView(R.id.Item_VS, true);
            showView(R.id.AwayBadgeLayout, true);
        }
        setTitle(titleId);
        nameView.setText(ConvertUtil.getActivityDisplayName(this, match));

        // Clears the old adapter and tabs so the new fragment set starts from an empty pager.
        viewPager.setAdapter(null);
        tabLayout.removeAllTabs();
        tabLayout.setupWithViewPager(null);

        // All buttons start hidden, and updateActionButtons below shows those the state allows.
        // The apply button is not part of updateActionButtons, so it stays hidden until setRecords
        // calls updateApplyBTN.
        mCommitScoreBTN.setVisibility(View.GONE);
        mApplyBTN.setVisibility(View.GONE);
        mAcceptBTN.setVisibility(View.GONE);
        mEndGameBTN.setVisibility(View.GONE);
        mCreateWantsBTN.setVisibility(View.GONE);
        mWaitCommitView.setVisibility(View.GONE);

        // Badges load only for non-empty urls. An empty url leaves whatever image the view already
        // held.
        if (!TextUtils.isEmpty(match.getHomeBadge())) {
            GlideUtil.displayImage(match.getHomeBadge(), homeBadgeIV);
        }
        if (!TextUtils.isEmpty(match.getAwayBadge())) {
            GlideUtil.displayImage(match.getAwayBadge(), awayBadgeIV);
        }

        ((TextView) findViewById(R.id.HomeNameView)).setText(match.getHomeName());
        ((TextView) findViewById(R.id.AwayNameView)).setText(match.getAwayName());
        siteView.setText(match.getSiteName());

        // The previous fragments have their lifecycle ended by hand. Any exception is printed and
        // the rebuild continues.
        BaseMatchDetailFragment[] fragments = mFragments;
        if (fragments != null) {
            try {
                for (BaseMatchDetailFragment fragment : fragments) {
                    fragment.setMatchInfoProvider(this);
                    fragment.onPause();
                    fragment.onStop();
                    fragment.onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String[] titles;
        // Both branches build the same three tabs. Only a finished match writes its score into the
        // header.
        if (match.isFinished()) {
            fragments = new BaseMatchDetailFragment[]{new MatchInfoFragment(), new SquadMatchFragment(), new GameCommentFragmentNew()};
            titles = new String[]{"详情", "参与成员", "大家说"};
            scoreView.setText(match.getScore());
        } else {
            fragments = new BaseMatchDetailFragment[]{new MatchInfoFragment(), new SquadMatchFragment(), new GameCommentFragmentNew()};
            titles = new String[]{"详情", "参与成员", "大家说"};
            // An away-team admin opening a still-creating game without an accept id from the link
            // gets one fetched. TASK_GET_ACCEPT_ID then shows the accept button.
            if (match.isCreating() && match.isGame() && mModel.isAwayTeamAdmin() && mModel.getAcceptId() == null) {
                mModel.obtainAcceptId();
            }
        }

        mFragments = fragments;

        View rootView = findViewById(android.R.id.content);
        for (BaseMatchDetailFragment fragment : fragments) {
            fragment.setMatchInfoProvider(this);
            fragment.setRootView(rootView);
        }

        CommonFragPagerAdapter adapter = new CommonFragPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, three here, so no tab is torn down when the
        // user swipes away from it.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        updateActionButtons();

        // The records requested here reach setRecords, which is what fills the newly built
        // fragments with member data.
        if (reloadChildren) {
            mModel.getRecords();
            mModel.getMatchTeams();
        }
    }

    /**
     * Runs after TASK_GET_RECORDS. It refreshes the action buttons and the apply button, which
     * depends on hasJoinedMatch from the records, then gives both record lists to each fragment.
     * It needs mFragments from init.
     */
    private void setRecords() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateActionButtons();
                updateApplyBTN();
                BaseMatchDetailFragment[] fragments = mFragments;
                for (BaseMatchDetailFragment fragment : fragments) {
                    fragment.setRecordData(mModel.getHomeRecords(), mModel.getAwayRecords());
                }
            }
        });
    }

    /**
     * Sharing needs a loaded match. Before that, the user only gets a wait toast.
     */
    private void share() {
        if (mModel.getMatch() != null) {
            ShareService.getInstance().share(this, new MatchContentProvider(mModel.getMatch()));
        } else {
            showToast("数据准备中，请稍后...");
        }
    }

    /**
     * Inflates a fresh bubble menu on each call and routes every item to onClick. Edit and cancel
     * both follow canEditMatch, edit-score follows canEditScore, and chat shows only to joined
     * users. Album and share are always shown.
     */
    private void showActionDialog(View anchor) {
        BubbleLayout bl = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.lt_match_detail_action_dialog, null);
        View editBTN = bl.findViewById(R.id.EditMatchBTN);
        View cancelBTN = bl.findViewById(R.id.CancelMatchBTN);
        View editScoreBTN = bl.findViewById(R.id.EditScoreBTN);
        View albumBTN = bl.findViewById(R.id.AlbumBTN);
        View chatBTN = bl.findViewById(R.id.ChatBTN);
        View shareBTN = bl.findViewById(R.id.ShareBTN);
        editBTN.setOnClickListener(this);
        cancelBTN.setOnClickListener(this);
        editScoreBTN.setOnClickListener(this);
        albumBTN.setOnClickListener(this);
        chatBTN.setOnClickListener(this);
        shareBTN.setOnClickListener(this);

        TeamMatch match = mModel.getMatch();
        String userId = SocialContext.getInstance().getCurrentUserId();
        editBTN.setVisibility(canEditMatch(match, userId)? View.VISIBLE : View.GONE);
        cancelBTN.setVisibility(canCancelMatch(match, userId)? View.VISIBLE : View.GONE);
        editScoreBTN.setVisibility(canEditScore(match, userId)? View.VISIBLE : View.GONE);
        chatBTN.setVisibility(mModel.hasJoinedMatch() ? View.VISIBLE : View.GONE);

        mPopActionDialog = BubblePopupHelper.create(this, bl);
        int loc[] = new int[2];
        anchor.getLocationInWindow(loc);
        // Places the bubble one anchor width left of the anchor's left edge and 92% of its height
        // down. Example: for an anchor at (1000, 40) that is 96 px square, x = 904 and y = 40 + 88
        // = 128.
        mPopActionDialog.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] - anchor.getWidth(), loc[1] + (int) (anchor.getHeight() * 0.92f));
    }

    /**
     * Opens a bottom dialog where a team admin proposes a score that the other side later
     * confirms.
     */
    private void showEditScoreDialog() {
        // The dialog is built once per intent and reused. The match and user id are captured at that first
        // build, and the score views keep their last values between showings.
        if (mEditScoreDialog == null) {
            final TeamMatch match = mModel.getMatch();
            final String myId = SocialContext.getInstance().getCurrentUserId();
            // With no match or user id, nothing is shown and the field stays null, so a later call
            // tries to build the dialog again.
            if (match == null || myId == null) {
                return;
            }
            // The counter buttons change the score views without closing the dialog. Only the
            // submit view closes it.
            mEditScoreDialog = new CommonDialog(this, new CommonDialog.OnClickListener() {
                @Override
                public void onDialogClick(View view, Dialog dialog) {
                    switch (view.getId()) {
                        case R.id.home_add_score:
                            UIUtils.addScore(mHomeScoreView);
                            break;
                        case R.id.home_minus_score:
                            UIUtils.minusScore(mHomeScoreView);
                            break;
                        case R.id.away_add_score:
                            UIUtils.addScore(mAwayScoreView);
                            break;
                        case R.id.away_minus_score:
                            UIUtils.minusScore(mAwayScoreView);
                            break;
                        case R.id.editScore_tv:
                            dialog.dismiss();
                            // Sends "home:away". For example, home showing 3 and away showing 1
                            // gives "3:1".
                            String score = String.format("%s:%s", mHomeScoreView.getText().toString(), mAwayScoreView.getText().toString());
                            // The away admin submits under the away team id. Any other user,
                            // including the home admin, submits under the home team id.
                            if (TextUtils.equals(myId, match.getAwayAdmin())) {
                                mModel.applyConfirmScore(match.getId(), match.getAwayId(), score);
                            } else {
                                mModel.applyConfirmScore(match.getId(), match.getHomeId(), score);
                            }
                            break;
                    }
                }
            });

            // Shown at the bottom, full width, with a transparent window background.
            mEditScoreDialog.setContentView(R.layout.dialog_match_edit_score)
                    .setGravity(Gravity.BOTTOM).setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                    .setBackgroundDrawableResource(android.R.color.transparent);

            View contentView = mEditScoreDialog.getContentView();

            mHomeScoreView = (TextView) contentView.findViewById(R.id.home_score);
            mAwayScoreView = (TextView) contentView.findViewById(R.id.away_score);

            GlideUtil.displayRoundImage(match.getHomeBadge(), 6, (ImageView) contentView.findViewById(R.id.homeBadge_iv));
            GlideUtil.displayRoundImage(match.getAwayBadge(), 6, (ImageView) contentView.findViewById(R.id.awayBadge_iv));

            ((TextView) contentView.findViewById(R.id.homeName_tv)).setText(match.getHomeName());
            ((TextView) contentView.findViewById(R.id.awayName_tv)).setText(match.getAwayName());

        }

        mEditScoreDialog.show();
    }

    /**
     * Visible only for a game still being created, when the user is the away-team admin and an
     * accept id is known.
     */
    private void updateAcceptBTN() {
        TeamMatch match = mModel.getMatch();
        boolean visible = match.isGame() && match.isCreating()
                && mModel.isAwayTeamAdmin() && mModel.getAcceptId() != null;
        mAcceptBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes every button tied to match state and roles. The apply button is handled
     * separately by updateApplyBTN.
     */
    private void updateActionButtons() {
        updateCommitScoreButton();
        updateEndGameBTN();
        updateCreateWantsBTN();
        updateWaitCommitView();
        updateAcceptBTN();
    }

    private void updateApplyBTN() {
        TeamMatch match = mModel.getMatch();
        // Shown only while the match is committing and only to users who are not match admins. The
        // label depends on whether the user has already joined.
        boolean visible = match.isCommitting() ? !mModel.isMatchAdmin() : false;
        if (mModel.hasJoinedMatch()) {
            mApplyBTN.setText("取消报名");
        } else {
            mApplyBTN.setText("我要报名");
        }
        mApplyBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: after the home admin submits a score, confirmScoreId holds that admin's id. The
     * home admin then sees a disabled waiting label, while the away admin sees an enabled confirm
     * button. Non-admins always see the disabled label, and a committed score or an unfinished
     * match hides the button.
     */
    private void updateCommitScoreButton() {
        TeamMatch match = mModel.getMatch();
        if (match.isFinished() && match.isGame()) {
            if (match.getConfirmScore() != TeamMatch.SCORE_COMMITED) {
                mCommitScoreBTN.setVisibility(View.VISIBLE);
                if (mModel.isMatchAdmin()) {
                    if (!TextUtils.equals(mMyId, match.getConfirmScoreId())) {
                        mCommitScoreBTN.setText("确认比分");
                        mCommitScoreBTN.setEnabled(true);
                    } else {
                        mCommitScoreBTN.setText("比分待确认");
                        mCommitScoreBTN.setEnabled(false);
                    }
                } else {
                    mCommitScoreBTN.setText("比分待确认");
                    mCommitScoreBTN.setEnabled(false);
                }
            } else {
                mCommitScoreBTN.setVisibility(View.GONE);
            }
        } else {
            mCommitScoreBTN.setVisibility(View.GONE);
        }
    }

    private void updateCreateWantsBTN() {
        TeamMatch match = mModel.getMatch();
        // && binds tighter than ?:, so this reads (game and committing) ? admin : false. Only a
        // match admin of a committing game sees the button.
        boolean visible = match.isGame() && match.isCommitting() ? mModel.isMatchAdmin() : false;
        mCreateWantsBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateEndGameBTN() {
        TeamMatch match = mModel.getMatch();
        // For any match type in the committing state, only a match admin sees the end button.
        boolean visible = match.isCommitting() ? mModel.isMatchAdmin() : false;
        mEndGameBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateWaitCommitView() {
        TeamMatch match = mModel.getMatch();
        // For a game still being created, the waiting view shows to everyone except the away-team
        // admin, who sees the accept button instead.
        boolean visible = match.isGame() && match.isCreating() ? !mModel.isAwayTeamAdmin() : false;
        mWaitCommitView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A score can be proposed for a game whose status equals 2 and whose score is not yet
     * committed, by either team's admin.
     */
    protected boolean canEditScore(TeamMatch match, String myId) {
        return match.isGame() && match.getStatus() == 2
                && match.getConfirmScore() != TeamMatch.SCORE_COMMITED && (mModel.isHomeAdmin() || mModel.isAwayAdmin());
    }

    /**
     * Editing needs a status below 2, a home-team admin, and a current user with a phone number.
     */
    protected boolean canEditMatch(TeamMatch match, String myId) {
        return match.getStatus() < 2 && mModel.isHomeAdmin()
                && SocialContext.getInstance().getCurrentUser().getPhone() != null;
    }

    /**
     * Cancel uses the edit rule, so the two menu items always show or hide together.
     */
    protected boolean canCancelMatch(TeamMatch match, String myId) {
        return canEditMatch(match, myId);
    }
}
