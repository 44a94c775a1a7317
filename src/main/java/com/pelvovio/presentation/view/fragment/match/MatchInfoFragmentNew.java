/*
 * Renders the detail page of one team match: a header view with the match data sits above a
 * one-item comment list, and a bottom bar holds action buttons. The match state comes from
 * getModel(). Model tasks report back through onExecuteSuccess, which queues UI refreshes with
 * runOnUiThread. Clicks either call the model or open other screens. Screens opened with a request
 * code send their results back through onActivityResult. onViewCreated must inflate the header
 * before the first updateMatch, because every update method returns early while its views are
 * still null. updateMatch also refreshes all action buttons and loads the latest comment when none
 * is shown.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.match.JoinMatchActivity;
import com.pelvovio.presentation.view.widget.HorizontalRecyclerView;
import com.pelvovio.presentation.viewmodel.match.MatchDetailModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.CommentArrayResp;
import com.torletor.data.bean.social.comment.QueryCommentParam;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.view.adapter.CommentAdapter;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class MatchInfoFragmentNew extends BaseMatchInfoFragment implements View.OnClickListener {
    /**
     * Each request code has its own value so onActivityResult can tell which screen returned. The
     * codes belong to the join-team picker, the end-match screen, the comment screen and the squad
     * list, in that order.
     */
    private static final int REQUEST_APPLY_JOIN = 1000;
    private static final int REQUEST_END_MATCH = 1001;
    private static final int REQUEST_COMMENT = 1002;
    private static final int REQUEST_SQUAD = 1003;

    private View mHeaderView;
    private CommonDialog mScoreDialog;
    private TextView mCommitScoreBTN;
    private XListView mListView;
    private Button mApplyBTN;
    private View mAcceptBTN;
    private View mEndGameBTN;
    private View mCreateWantsBTN;
    private TextView mStatusInfoView;

    /**
     * Holds at most one comment. getComment asks the server for a single item, and updateComment
     * clears the adapter before it adds one.
     */
    private CommentAdapter mCommentAdapter = new CommentAdapter().setShowMore(true);
    /**
     * Both labels are assigned in updateMatch. updateRecords returns early until they are set, so
     * updateMatch must run before updateRecords.
     */
    private TextView mHomeUserView;
    private TextView mAwayUserView;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_match_detail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            MatchDetailModel model = getModel();
            switch (requestCode) {
                case REQUEST_APPLY_JOIN:
                    // The team id comes from JoinMatchActivity. That screen opens only when the
                    // user could join either side.
                    String userId = SocialContext.getInstance().getCurrentUserId();
                    String teamId = data.getStringExtra("team_id");
                    model.applyJoin(userId, model.getMatch().getId(), teamId, false);
                    break;
                case REQUEST_END_MATCH:
                    // The end-match screen returns the updated match under "data". A null match is
                    // ignored.
                    TeamMatch match = data.getParcelableExtra("data");
                    if (match != null) {
                        onMatchEnded(match);
                    }
                    break;
                case REQUEST_SQUAD:
                    // The squad list may have changed who is signed up, so the records are
                    // reloaded. The reload finishes as TASK_GET_RECORDS.
                    model.getRecords();
                    break;
                case REQUEST_COMMENT:
                    // A null comment is passed on as well; updateComment then shows the
                    // empty-comment view.
                    Comment comment = data.getParcelableExtra("data");
                    updateComment(comment);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        TeamMatch match = getMatch();
        final MatchDetailModel model = getModel();
        // Returns before the switch when no match is loaded, so each branch below can use match
        // without a null check.
        if (match == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case R.id.Item_Site:
                // Opening the map needs both a site name and coordinates; otherwise a toast is
                // shown instead.
                if (match.getSiteName() == null || match.getLongLat() == null) {
                    showToast("该地点不支持在地图上查看");
                    return;
                }
                MapViewerActivity.start(activity, match.getSiteName(), null, match.getLongLat());
                break;
            case R.id.AcceptBTN:
                // The accept id arrives through TASK_GET_ACCEPT_ID. Until it is known, the user is
                // told to accept from the team assistant.
                if (model.getAcceptId() != null) {
                    model.acceptMatch(model.getAcceptId(), match.getAwayAdmin(), match.getId(), match.getAwayId());
                } else {
                    showToast("请到球队助手中接受比赛");
                }
                break;
            case R.id.ApplyBTN:
                // Returns without doing anything when the session check fails.
                if (!ConditionsChecker.checkUserSession(activity)) {
                    return;
                }
                String currentUserId = SocialContext.getInstance().getCurrentUserId();
                // The branch order matters. Someone already signed up cancels for the side they
                // joined. Team members come next: a member of both teams picks a side in
                // JoinMatchActivity, and a member of one team applies to it with flag true.
                // Non-members come last and depend on which sides allow open applications, with
                // flag false. For example, a user only on the away team calls applyJoin(user,
                // matchId, awayId, true).
                boolean hasAppliedMatch = model.hasJoinedMatch();
                if (hasAppliedMatch) {
                    String teamId = model.hasJoinHome() ? match.getHomeId() : match.getAwayId();
                    model.cancelApply(currentUserId, match.getId(), teamId);
                } else if (model.isBelongHomeTeam() && model.isBelongAwayTeam()) {
                    // The picker needs the home team loaded; until then the tap does nothing.
                    if (model.getHomeTeam() == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, JoinMatchActivity.class);
                    intent.putExtra("team_home", model.getHomeTeam());
                    intent.putExtra("team_away", model.getAwayTeam());
                    startActivityForResult(intent, REQUEST_APPLY_JOIN);
                } else if (model.isBelongHomeTeam()) {
                    model.applyJoin(currentUserId, match.getId(), match.getHomeId(), true);
                } else if (model.isBelongAwayTeam()) {
                    model.applyJoin(currentUserId, match.getId(), match.getAwayId(), true);
                } else if (match.isHomeOpenApply() && match.isAwayOpenApply()) {
                    // Same guard as for members of both teams: the picker is not opened while the
                    // home team is still missing.
                    if (model.getHomeTeam() == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, JoinMatchActivity.class);
                    intent.putExtra("team_home", model.getHomeTeam());
                    intent.putExtra("team_away", model.getAwayTeam());
                    startActivityForResult(intent, REQUEST_APPLY_JOIN);
                } else if (match.isHomeOpenApply()) {
                    model.applyJoin(currentUserId, match.getId(), match.getHomeId(), false);
                } else if (match.isAwayOpenApply()) {
                    model.applyJoin(currentUserId, match.getId(), match.getAwayId(), false);
                } else {
                    showToast("很抱歉，" + ConvertUtil.getActivityTypeName(activity, match) + "没有开放报名~");
                }
                break;
            case R.id.EndGameBTN:
                PBNavigator.getInstance().goEndMatch(activity, match, REQUEST_END_MATCH);
                break;
            case R.id.CreateWantsBTN:
                // Uses the home team if the user belongs to it, and falls back to the away team
                // otherwise.
                String teamId = model.isBelongHomeTeam() ? match.getHomeId() : match.getAwayId();
                PBNavigator.getInstance().goCreateRecruitAppoint(activity, match, teamId);
                break;
            case R.id.PosterView:
                PBNavigator.getInstance().goPreviewPoster(getActivity(), match.getPoster());
                break;
            case R.id.CommitScoreBTN:
                showCommitScoreDialog();
                break;
            case R.id.Item_Album:
                PBNavigator.getInstance().goAlbum(getActivity(), "game", match.getId(), model.hasJoinedMatch());
                break;
            case R.id.Item_Chat:
                SocialNavigator.getInstance().goChat(getActivity(), model.getMatch().getGroupId());
                break;
            case R.id.Item_HomeUser:
                PBNavigator.getInstance().goMatchSquadApplyList(getActivity(), match, true, model.isHomeAdmin(), REQUEST_SQUAD);
                break;
            case R.id.Item_AwayUser:
                PBNavigator.getInstance().goMatchSquadApplyList(getActivity(), match, false, model.isAwayAdmin(), REQUEST_SQUAD);
                break;
            case R.id.Item_History:
                PBNavigator.getInstance().goTeamFightHistory(getActivity(), match);
                break;
            case R.id.HomeBadgeLayout:
                if (match.getHomeId() != null) {
                    PBNavigator.getInstance().goTeamDetail(activity, match.getHomeId());
                }
                break;
            case R.id.AwayBadgeLayout:
                if (match.getAwayId() != null) {
                    PBNavigator.getInstance().goTeamDetail(activity, match.getAwayId());
                }
                break;
            case R.id.CommentBTN:
                // This case has no break and runs into default, which only breaks, so nothing else
                // happens.
                PBNavigator.getInstance().goGameComment(getActivity(), getMatchId(), true, REQUEST_COMMENT);
            default:
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int resultCode, Object... args) {
        final MatchDetailModel model = getModel();
        switch (resultCode) {
            // Rebuilds the whole header from the new match, then hides the loading indicator.
            case TASK_GET_MATCH_INFO:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMatch();
                        hideLoading();
                    }
                });
                break;
            case TASK_GET_RECORDS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRecords();
                        updateActionBTNS();
                    }
                });
                hideLoading();
                break;
            case TASK_ACCEPT_MATCH:
                // After an accept, the records are reloaded. When that reload finishes,
                // TASK_GET_RECORDS runs updateActionBTNS a second time with the new counts.
                model.getRecords();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateActionBTNS();
                    }
                });
                hideLoading();
                break;
            case TASK_CANCEL_MATCH:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateActionBTNS();
                    }
                });
                hideLoading();
                break;
            // The apply button is refreshed at once from the model. The records reload that
            // follows updates the counts and all buttons again.
            case TASK_APPLY_JOIN:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateApplyBTN();
                    }
                });
                model.getRecords();
                hideLoading();
                break;
            case TASK_CANCEL_APPLY:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateApplyBTN();
                    }
                });
                model.getRecords();
                hideLoading();
                break;
            // Loading the teams needs no UI change here. The click handler reads the teams from
            // the model later.
            case TASK_GET_TEAMS:
                break;
            case TASK_GET_ACCEPT_ID:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAcceptBTN();
                    }
                });
                break;
            // Both score tasks refresh through onMatchEdited, which re-renders the header only
            // once it exists.
            case TASK_APPLY_CONFIRM_SCORE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMatchEdited();
                    }
                });
                hideLoading();
                break;
            case TASK_CONFIRM_SCORE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMatchEdited();
                    }
                });
                hideLoading();
                break;
            default:
                // Any other task code is handled by the base class.
                super.onExecuteSuccess(resultCode, args);
                break;
        }
    }

    @Override
    public void onMatchChanged(TeamMatch match) {
        // The base class handles the change first, then the header and buttons are redrawn from
        // the new match.
        super.onMatchChanged(match);
        updateMatch();
    }

    @Override
    public void onMatchEdited() {
        // Before onViewCreated there is no header to draw into.
        if (mHeaderView == null) {
            return;
        }

        updateMatch();
    }

    protected void onMatchEnded(TeamMatch match) {
        // Stores the match returned by the end-match screen and re-evaluates the buttons. It then
        // tells the match provider that the status changed so the host can react.
        getModel().setMatch(match, false);
        updateActionBTNS();
        mMatchProvider.onMatchStatusChange();
    }

    @Override
    public void onStartExecuting(int resultCode) {
        super.onStartExecuting(resultCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) findViewById(R.id.ListView);
        final View contentView = findViewById(R.id.Item_Content);
        // Pads the content's bottom by the bottom bar's height so nothing ends up hidden under the
        // bar. The listener stays registered and reapplies the padding on every layout pass, so it
        // follows changes in the bar's height.
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View bottomBar = findViewById(R.id.BottomBar);
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),contentView.getPaddingRight(), bottomBar.getHeight());
                }
            });
        }
        // Both pull gestures are off because the list only shows the header and a single comment.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);
        // The adapter is a field, so it outlives a recreated view. Clearing it makes the empty
        // check in updateMatch fetch the comment again.
        mCommentAdapter.removeAll();
        mListView.setAdapter(mCommentAdapter);

        // Must run before the lookup below, because CommitScoreBTN lives in the header view. It
        // must also run before updateMatch, which returns early while mHeaderView is null.
        initHeader();

        mCommitScoreBTN = (TextView) mHeaderView.findViewById(R.id.CommitScoreBTN);
        mApplyBTN = (Button) findViewById(R.id.ApplyBTN);
        mAcceptBTN = findViewById(R.id.AcceptBTN);
        mEndGameBTN = findViewById(R.id.EndGameBTN);
        mCreateWantsBTN = findViewById(R.id.CreateWantsBTN);
        mStatusInfoView = (TextView) findViewById(R.id.StatusView);

        mCommitScoreBTN.setOnClickListener(this);
        mApplyBTN.setOnClickListener(this);
        mAcceptBTN.setOnClickListener(this);
        mEndGameBTN.setOnClickListener(this);
        mCreateWantsBTN.setOnClickListener(this);

        // updateMatch runs first because it binds the labels that updateRecords needs. For drill
        // and activity types, updateRecords then replaces the label text that updateMatch set with
        // the squad-count format.
        updateMatch();
        updateRecords();
    }

    private void checkCommentEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty view is shown when the adapter holds no comments.
                boolean isEmpty = mCommentAdapter == null || mCommentAdapter.getCount() == 0;
                showView(R.id.EmptyComment, isEmpty);
            }
        });
    }

    /**
     * Requests the newest comment for this match: type 0, scope "game", the match id as scope id,
     * limit 1. A failure is ignored, so the adapter stays empty and the next updateMatch asks
     * again.
     */
    private void getComment() {
        QueryCommentParam param = new QueryCommentParam();
        param.setType(0);
        param.setScope("game");
        param.setScopeId(getMatchId());
        param.setLimit(1);
        SocialHttpGate.getInstance().queryComment(param, new ICallback<CommentArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(CommentArrayResp result) {
                // A null response or an empty array both become a null comment, which shows the
                // empty state.
                Comment[] items = result == null ? null : result.getResult();
                final Comment comment = items == null || items.length == 0 ? null : items[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateComment(comment);
                    }
                });
            }
        });
    }



    /**
     * Dismisses the dialog and drops the reference, so at most one score dialog exists at a time.
     */
    private void hideScoreDialog() {
        if (mScoreDialog != null) {
            mScoreDialog.dismiss();
            mScoreDialog = null;
        }
    }

    private void initHeader() {
        // The header is inflated with no parent and added to the list. The list then shows it
        // above the comments and scrolls it with them.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_match_detail_new, null);
        mListView.addHeaderView(mHeaderView);

        findViewById(R.id.Item_Site).setOnClickListener(this);
        findViewById(R.id.Item_Album).setOnClickListener(this);
        findViewById(R.id.Item_Chat).setOnClickListener(this);
        findViewById(R.id.Item_History).setOnClickListener(this);
        findViewById(R.id.CommentBTN).setOnClickListener(this);
        findViewById(R.id.Item_HomeUser).setOnClickListener(this);
        findViewById(R.id.Item_AwayUser).setOnClickListener(this);

        // Tapping the comment opens the comment screen with flag false. The comment button passes
        // true. Both return through REQUEST_COMMENT.
        mCommentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View view, int i, int i1) {
                PBNavigator.getInstance().goGameComment(getActivity(), getMatchId(), false, REQUEST_COMMENT);
            }
        });
    }

    private void showCommitScoreDialog() {
        // Closes any dialog still showing before a new one is built.
        hideScoreDialog();
        final TeamMatch match = getMatch();
        if (match == null) {
            return;
        }
        // The title shows the current score. Confirming calls confirmScore, which finishes as
        // TASK_CONFIRM_SCORE. Reporting an error opens the provider's edit-score dialog. The
        // dialog closes after any click it receives.
        mScoreDialog = new CommonDialog(getActivity())
                .setContentView(R.layout.dialog_common_confirm)
                .setText(R.id.title_tv, "主客双方比分为" + match.getScore())
                .setText(R.id.confirm_tv, "确认比分")
                .setText(R.id.cancel_tv, "比分有误")
                .setOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onDialogClick(View v, Dialog dialog) {
                        switch (v.getId()) {
                            case R.id.confirmLayout:
                                getModel().confirmScore(match.getId());
                                break;
                            case R.id.cancelLayout:
                                mMatchProvider.showEditScoreDialog();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        mScoreDialog.show();
    }

    private void updateAcceptBTN() {
        if (mAcceptBTN == null) {
            return;
        }
        MatchDetailModel model = getModel();
        TeamMatch match = model.getMatch();
        // The accept button is shown only when all four hold: the match is a game, it is still
        // being created, the user is the away team admin, and the accept id has loaded.
        boolean visible = match.isGame() && match.isCreating() && model.isAwayTeamAdmin() && model.getAcceptId() != null;
        mAcceptBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateComment(Comment comment) {
        // Replaces the preview with the given comment, or with nothing when it is null, then
        // refreshes the list and the empty view.
        mCommentAdapter.removeAll();
        if (comment != null) {
            mCommentAdapter.add(comment);
        }
        mCommentAdapter.notifyDataSetChanged();
        checkCommentEmpty();
    }

    private void updateActionBTNS() {
        // Re-derives every action control from the model's current match. Each updater returns
        // early while its view is not bound yet.
        updateCommitScoreButton();
        updateEndGameBTN();
        updateCreateWantsBTN();
        updateStatusInfoView();
        updateApplyBTN();
        updateAcceptBTN();
    }

    private void updateApplyBTN() {
        if (mApplyBTN == null) {
            return;
        }
        MatchDetailModel model = getModel();
        TeamMatch match = model.getMatch();
        // The apply button exists only while the match is in the committing state. Otherwise it is
        // hidden and left as it is.
        mApplyBTN.setVisibility(match.isCommitting() ? View.VISIBLE : View.GONE);
        if (match.isCommitting()) {
            boolean hasJoined = model.hasJoinedMatch();
            // Sign-ups from both sides are counted together. For example, 8 home plus 6 away gives
            // 14, which is checked against canApply and isApplyExceed.
            int homeCount = model.getHomeUserCount();
            int awayCount = model.getAwayUserCount();
            int count = homeCount + awayCount;
            // When applying is not possible, the reason is checked in order: not started yet, then
            // ended, then full. If none of them matches, the text and clickable state from the
            // last call remain.
            if (!match.canApply(count)) {
                if (!match.isApplyStart()) {
                    mApplyBTN.setText("报名未开始");
                    mApplyBTN.setClickable(false);
                } else if (match.isApplyEnd()) {
                    // After the deadline, someone already signed up can still cancel; everyone
                    // else gets a disabled button.
                    if (hasJoined) {
                        mApplyBTN.setText("取消报名");
                        mApplyBTN.setClickable(true);
                    } else {
                        mApplyBTN.setText("报名已截止");
                        mApplyBTN.setClickable(false);
                    }
                } else if (match.isApplyExceed(count)) {
                    // A full match still lets a user who already joined cancel.
                    mApplyBTN.setText(hasJoined ? "取消报名" : "报名人数已满");
                    mApplyBTN.setClickable(hasJoined);
                }
            } else {
                // While applying is open the button is always clickable; the text only switches
                // between joining and cancelling.
                mApplyBTN.setClickable(true);
                if (hasJoined) {
                    mApplyBTN.setText("取消报名");
                } else {
                    mApplyBTN.setText("我要报名");
                }
            }
        }
    }

    private void updateCommitScoreButton() {
        if (mCommitScoreBTN == null) {
            return;
        }
        MatchDetailModel model = getModel();
        TeamMatch match = model.getMatch();
        // The score button appears only for finished games whose score is not yet committed.
        if (match.isFinished() && match.isGame()) {
            if (!match.isScoreCommitted()) {
                mCommitScoreBTN.setVisibility(View.VISIBLE);
                // The button is enabled only for a match admin who is not the user stored as
                // getConfirmScoreId. If the current user id equals that id, the button reads as
                // pending and is disabled.
                if (model.isMatchAdmin() && !TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), match.getConfirmScoreId())) {
                    mCommitScoreBTN.setText("确认比分");
                    mCommitScoreBTN.setEnabled(true);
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
        if (mCreateWantsBTN == null) {
            return;
        }
        MatchDetailModel model = getModel();
        TeamMatch match = model.getMatch();

        // Creating a recruitment post is offered only to the match admin, for games that are still
        // in the committing state.
        boolean visible = match.isGame() && match.isCommitting() && model.isMatchAdmin();
        mCreateWantsBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateEndGameBTN() {
        if (mEndGameBTN == null) {
            return;
        }
        MatchDetailModel model = getModel();
        TeamMatch match = model.getMatch();

        // Unlike the recruitment button, ending the match is offered for any match type while it
        // is committing, as long as the user is an admin.
        boolean visible = match.isCommitting() && model.isMatchAdmin();
        mEndGameBTN.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void updateMatch() {
        if (mHeaderView == null) {
            return;
        }
        TeamMatch match = getMatch();
        View view = mHeaderView;


        Context context = view.getContext();
        TextView siteView = ((TextView) view.findViewById(R.id.SiteView));
        long startTime;
        long endTime;
        // With status 2 the actual start and end times are shown; any other status shows the
        // planned times.
        if (match.getStatus() == 2) {
            startTime = match.getStartTime();
            endTime = match.getEndTime();
        } else {
            startTime = match.getPlanStartTime();
            endTime = match.getPlanEndTime();
        }

        ((TextView)view.findViewById(R.id.TimeView)).setText(ConvertUtil.convertStartEndRichTime(context, startTime, endTime));
        ((TextView)view.findViewById(R.id.FeeView)).setText(ConvertUtil.convertComposedFee(context, match.getFeeType(), match.getFee()));
        ((TextView)view.findViewById(R.id.RemarkView)).setText(ConvertUtil.getDisplayText(getContext(), match.getRemark()));
        showView(R.id.Item_Remark, !TextUtils.isEmpty(match.getRemark()));
        mHomeUserView = (TextView) view.findViewById(R.id.HomeUserLabel);
        HorizontalRecyclerView homeListView = (HorizontalRecyclerView) view.findViewById(R.id.HomeUserListView);
        mAwayUserView = (TextView) view.findViewById(R.id.AwayUserLabel);
        HorizontalRecyclerView awayListView = (HorizontalRecyclerView) view.findViewById(R.id.AwayUserListView);

        // A missing type is treated as "game".
        String type = match.getType();
        if (type == null) {
            type = "game";
        }
        // Drill and activity matches swap the match block for the poster, tag, name and creator
        // section. They also hide the away squad, the game rule and the history.
        if (type.equals("drill")
                || type.equals("activity")) {
            showView(R.id.Item_Match, false);
            showView(R.id.Item_Drill_Activity, true);
            showView(R.id.Item_AwayUser, false);
            showView(R.id.Item_GameRule, false);
            showView(R.id.Item_Creator, true);
            showView(R.id.Item_History, false);

            mHomeUserView.setText("参与成员");

            ImageView posterView = (ImageView) view.findViewById(R.id.PosterView);
            TextView tagView = (TextView) view.findViewById(R.id.TagView);
            TextView nameView = (TextView) view.findViewById(R.id.NameView);
            TextView creatorView = (TextView) view.findViewById(R.id.CreatorView);
            String[] poster = match.getPosterArray();
            // Only the first poster is loaded. Tapping it opens the preview through onClick using
            // match.getPoster().
            if (poster != null && poster.length > 0) {
                GlideUtil.displayImage(poster[0], posterView);
            }
            posterView.setOnClickListener(this);

            tagView.setText(ConvertUtil.getDisplayText(context, match.getTag()));
            nameView.setText(ConvertUtil.getDisplayText(context, match.getName()));
            creatorView.setText(match.getHomeName());
        } else {
            showView(R.id.Item_Drill_Activity, false);
            showView(R.id.Item_Creator, false);
            showView(R.id.Item_GameRule, true);
            // The away squad row and the fight history appear only when the match has an away
            // team.
            boolean hasAwayId = !TextUtils.isEmpty(match.getAwayId());
            showView(R.id.Item_AwayUser, hasAwayId);
            showView(R.id.Item_History, hasAwayId);

            ((TextView) findViewById(R.id.GameRuleView)).setText(ConvertUtil.getGameRule(context, match.getGameRule()));
            // Unfinished games show the badges, the score and the uniform colours; finished games
            // hide the whole block.
            if (!match.isFinished()) {
                showView(R.id.Item_Match, true);
                ImageView homBadgeView = (ImageView) view.findViewById(R.id.HomeBadgeView);
                ImageView awayBadgeView = (ImageView) view.findViewById(R.id.AwayBadgeView);
                TextView scoreView = (TextView) view.findViewById(R.id.ScoreView);
                TextView matchTagView = (TextView) view.findViewById(R.id.MatchTagView);


                if (!TextUtils.isEmpty(match.getHomeBadge())) {
                    GlideUtil.displayImage(match.getHomeBadge(), homBadgeView);
                }
                if (!TextUtils.isEmpty(match.getAwayBadge())) {
                    GlideUtil.displayImage(match.getAwayBadge(), awayBadgeView);
                }
                // An empty score shows "VS" instead.
                scoreView.setText(TextUtils.isEmpty(match.getScore()) ? "VS" : match.getScore());

                ((TextView)view.findViewById(R.id.HomeNameView)).setText(match.getHomeName());
                ((TextView)view.findViewById(R.id.AwayNameView)).setText(match.getAwayName());
                ((ImageView)findViewById(R.id.HomeColorView)).setColorFilter(ConvertUtil.getUniformColor(context, match.getHomeUniform()));
                // The away colour is shown only for a non-zero uniform. This code never hides the
                // view again.
                if (match.getAwayUniform() != 0) {
                    ImageView awayColorView = (ImageView)view.findViewById(R.id.AwayColorView);
                    awayColorView.setVisibility(View.VISIBLE);
                    awayColorView.setColorFilter(ConvertUtil.getUniformColor(context, match.getAwayUniform()));
                }
                matchTagView.setText(ConvertUtil.getDisplayText(context, match.getTag()));

                view.findViewById(R.id.HomeBadgeLayout).setOnClickListener(this);
                view.findViewById(R.id.AwayBadgeLayout).setOnClickListener(this);
            } else {
                showView(R.id.Item_Match, false);
            }
        }

        // Every type that is not a game hides the rule text, whichever branch ran above.
        if (!match.isGame()) {
            showView(R.id.GameRuleView, false);
        }

        siteView.setText(match.getSiteName());
        updateActionBTNS();

        // A comment is fetched only while none is shown, so repeated updates reuse the loaded one.
        if (mCommentAdapter.getCount() <= 0) {
            // load comment
            getComment();
        }
    }

    private void updateRecords() {
        if (mHomeUserView == null) {
            return;
        }
        TeamMatch match = getMatch();

        // Finished games hide both squad rows. Otherwise each label is filled from SquadsFormat
        // with the side's sign-up count and team name.
        if (match.isGame() && match.isFinished()) {
            showView(R.id.Item_HomeUser, false);
            showView(R.id.Item_AwayUser, false);
        } else {
            MatchDetailModel model = getModel();
            mHomeUserView.setText(getString(R.string.SquadsFormat, model.getHomeUserCount(), match.getHomeName()));
            mAwayUserView.setText(getString(R.string.SquadsFormat, model.getAwayUserCount(), match.getAwayName()));
        }
    }

    private void updateStatusInfoView() {
        if (mStatusInfoView == null) {
            return;
        }
        MatchDetailModel model = getModel();
        TeamMatch match = model.getMatch();
        Context context = mStatusInfoView.getContext();

        // A cancelled match always shows the cancelled notice. Otherwise the "waiting for
        // acceptance" notice appears for games still being created, to every user who is not the
        // away team admin.
        if (match.isCanceled()) {
            mStatusInfoView.setText(ConvertUtil.getActivityTypeName(context, match) + "已取消");
            mStatusInfoView.setVisibility(View.VISIBLE);
        } else {
            boolean visible = match.isGame() && match.isCreating() && !model.isAwayTeamAdmin();
            if (visible) {
                mStatusInfoView.setText("等待对方接受");
            }
            mStatusInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
