/*
 * Shows a match that has not started yet and lets the current user join or leave a side, accept
 * the challenge, edit it, confirm its time or cancel it. Startup requests the home team, the away
 * team, the match record and both sides' player lists through NotStartMatchModel, and each success
 * sets one bit in mNetStatus. The page is drawn only once all five bits are set. Later actions go
 * out through the model and come back in onExecuteSuccess or onExecuteFail, which update
 * mMatchInfo, the two player lists and mJoinStatus and then report the change through
 * MatchHandler.Status. A push listener handles a "new_game" command that marks the match as
 * accepted.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.PushClient;
import com.dortera.transo.PushMessage;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.presentation.view.activity.match.EditMatchActivity;
import com.pelvovio.presentation.view.activity.match.EnsureMatchActivity;
import com.pelvovio.presentation.view.activity.match.JoinMatchActivity;
import com.pelvovio.presentation.view.adapter.match.JoinPersonAdapter;
import com.pelvovio.presentation.viewmodel.match.NotStartMatchModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class NotStartMatchFragment extends BaseFragment implements CommonDialog.OnClickListener, DialogInterface.OnKeyListener, NotStartMatchModel.IObserver, View.OnClickListener, MatchHandler, PushClient.IListener {

    /**
     * Bits of mNetStatus, one per startup load; every value is a distinct power of two, so the
     * five bits can be OR-ed together and tested separately.
     */
    private static final int NET_VISITED_HOME_TEAM = 0b1;
    private static final int NET_VISITED_HOME_USERS_INFO = 0b1000000000000;
    private static final int NET_VISITED_AWAY_TEAM = 0b10000;
    private static final int NET_VISITED_MATCH_RECORD = 0b100000000;
    private static final int NET_VISITED_AWAY_USERS_INFO = 0b10000000000000000;

    /**
     * Bits of mJoinStatus, recording which side the current user has joined; they share no bit
     * with each other, and their numeric overlap with the NET_ constants does not matter because
     * they go into a different field.
     */
    private static final int JOIN_HOME = 0b10000;
    private static final int JOIN_AWAY = 0b1;

    private String mMyId;
    /**
     * Number held between showConfirmDialog and the confirm click in onDialogClick.
     */
    private String mCallPhone;
    private TeamMatch mMatchInfo;
    private Team mHomeTeam;
    private Team mAwayTeam;
    private List<User> mHomeUser;
    private List<User> mAwayUser;
    private NotStartMatchModel mModel;
    /**
     * OR of JOIN_HOME and JOIN_AWAY; it is set from the match record, by join and accept
     * successes, and cleared by cancel successes.
     */
    private int mJoinStatus;
    /**
     * OR of NET_VISITED_ bits; onNetworkVisited renders only when all five are present. It starts
     * at 0 in initParams.
     */
    private int mNetStatus;
    /**
     * Null unless the host activity implements MatchHandler.Status (see onAttach); status reports
     * below use it without a null check.
     */
    private MatchHandler.Status mStatusHandler;
    private JoinPersonAdapter.ExtraInfo mHomeExtraInfo;
    private JoinPersonAdapter.ExtraInfo mAwayExtraInfo;
    private JoinPersonAdapter mHomeAdapter;
    private JoinPersonAdapter mAwayAdapter;
    private RecyclerView mHomeContainer;
    private RecyclerView mAwayContainer;
    private Button mJoinBtn;
    private Button mCancelJoinBtn;

    /**
     * True while the match status is 0, meaning the away side has not accepted yet; the push
     * handler sets it to false.
     */
    private boolean mIsCreating;
    private boolean mIsAwayAdmin;
    private boolean mIsBelongHome;
    private boolean mIsBelongAway;
    /**
     * Set only by the "new_game" push, so that the next away-users result redraws the away side
     * instead of going through onNetworkVisited.
     */
    private boolean mIsAccepted;
    /**
     * Makes sure STATUS_INITIAL or STATUS_FAILED is sent only once, whichever comes first.
     */
    private boolean mIsFirstLoad;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_not_start_match;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * Runs before initView and initViewModel use mMyId, mMatchInfo and the ExtraInfo objects, so
     * those must be set here.
     */
    @Override
    protected void initParams() {
        mNetStatus = 0;
        mJoinStatus = 0;
        mMyId = SocialContext.getInstance().getCurrentUserId();
        mHomeExtraInfo = new JoinPersonAdapter.ExtraInfo();
        mAwayExtraInfo = new JoinPersonAdapter.ExtraInfo();
        // The match comes in as the "data" parcelable argument; the other code dereferences it
        // without checking, so it must be present.
        mMatchInfo = getArguments().getParcelable("data");

        PushClient mPushClient = TransoContext.getInstance().getPushClient();
        // Listens for "command" pushes until onDestroy unregisters the same listener.
        mPushClient.register("command", this, 5);
    }

    @Override
    protected void initView() {
        mIsFirstLoad = true;
        mJoinBtn = (Button) findViewById(R.id.join_btn);
        mCancelJoinBtn = (Button) findViewById(R.id.cancel_join_btn);

        mHomeContainer = (RecyclerView) findViewById(R.id.homeContainer);
        // Each adapter shares its ExtraInfo object with the fragment, so showHomeJoin and
        // showAwayJoin change admin, captain and phone display by editing that object and then
        // notifying.
        mHomeAdapter = new JoinPersonAdapter(mHomeExtraInfo);
        mHomeContainer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mHomeContainer.setAdapter(mHomeAdapter);

        mAwayContainer = (RecyclerView) findViewById(R.id.awayContainer);
        mAwayAdapter = new JoinPersonAdapter(mAwayExtraInfo);
        mAwayContainer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAwayContainer.setAdapter(mAwayAdapter);

        findViewById(R.id.join_btn).setOnClickListener(this);
        findViewById(R.id.cancel_join_btn).setOnClickListener(this);
    }

    @Override
    protected void initViewModel() {
        mModel = new NotStartMatchModel(this);
        // Each branch below either starts a request or marks its NET_VISITED_ bit directly, so all
        // five bits end up set and rendering can happen.
        mIsAwayAdmin = mMyId.equals(mMatchInfo.getAwayAdmin());
        mIsCreating = mMatchInfo.getStatus() == 0;

        // An empty away id means a custom opponent with no server team. A local Team is built with
        // the default badge, and both away bits are set at once because nothing will be fetched
        // for that side.
        if (TextUtils.isEmpty(mMatchInfo.getAwayId())) {
            mAwayTeam = new Team();
            mAwayTeam.setName(mMatchInfo.getAwayName());
            mAwayTeam.setBadge(getString(R.string.team_default_badge));
            mNetStatus |= NET_VISITED_AWAY_TEAM;
            mAwayUser = new ArrayList<>();
            mNetStatus |= NET_VISITED_AWAY_USERS_INFO;
        } else {
            mModel.getAwayTeamDetail(mMatchInfo.getAwayId());
        }

        // For a match that is already accepted, the match record drives both player lists; its
        // success handler asks for the home and away user details.
        if (!mIsCreating) {
            mModel.getMatchRecordDetail(mMatchInfo.getId());
        } else {
            // While the match is still being created, the home list is just the home admin: the
            // current user when they are that admin, otherwise a request for that admin's info.
            if (mMyId.equals(mMatchInfo.getHomeAdmin())) {
                mHomeUser = new ArrayList<>();
                mHomeUser.add(SocialContext.getInstance().getCurrentUser());
                mNetStatus |= NET_VISITED_HOME_USERS_INFO;
            } else {
                mModel.getHomeUserInfo(mMatchInfo.getHomeAdmin());
            }

            // A match that is not yet accepted has no away players and no record to load, so those
            // bits are marked done right away.
            mAwayUser = new ArrayList<>();
            mNetStatus |= NET_VISITED_AWAY_USERS_INFO;
            mNetStatus |= NET_VISITED_MATCH_RECORD;
        }
        // The home team is always requested, whichever branch ran above.
        mModel.getHomeTeamDetail(mMatchInfo.getHomeId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is choosing a side in JoinMatchActivity, 2 is EditMatchActivity, 3 is
        // EnsureMatchActivity.
        switch (requestCode){
            // JoinMatchActivity returns result code 1 with the chosen "team_id"; any other result
            // leaves the user unjoined.
            case 1:
                if (resultCode == 1){
                    String teamId = data.getStringExtra("team_id");
                    mModel.joinMatch(mMyId, mMatchInfo.getId(), teamId);
                }
                break;
            // The edit result is sent with this match's id as the game id. The adapters are
            // refreshed even when the edit was abandoned.
            case 2:
                if (resultCode == 2){
                    final CreateEditMatchParam matchEdit = (CreateEditMatchParam) data.getSerializableExtra("match_edit");
                    matchEdit.setGameId(mMatchInfo.getId());
                    mModel.editMatch(matchEdit);
                }
                mHomeAdapter.notifyDataSetChanged();
                mAwayAdapter.notifyDataSetChanged();
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK){
                    long startTime = data.getLongExtra("match_start_time", 0);
                    long endTime = data.getLongExtra("match_end_time", 0);
                    // getLongExtra defaults to 0, so the product is 0 when either time is missing
                    // and the request is skipped; for example, start 0 and end 5000 give 0.
                    if (startTime * endTime != 0){
                        mModel.ensureMatchTime(startTime, endTime, mMatchInfo.getId());
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing MatchHandler.Status is kept, and every later onStatus call
        // needs it to be there.
        if (context instanceof MatchHandler.Status){
            mStatusHandler = ((MatchHandler.Status) context);
        }
    }

    /**
     * Asks for confirmation first; only the confirm area sends cancelMatch, and any click closes
     * the dialog.
     */
    @Override
    public void onCancelMatch(){
        CommonDialog dialog = new CommonDialog(getContext(), new CommonDialog.OnClickListener(){
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.confirmLayout:
                        mModel.cancelMatch(mMatchInfo.getId());
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_common_confirm);
        // The fragment's onKey closes the whole activity when the back key is pressed on this
        // dialog.
        dialog.setOnBackKeyListener(this);
        dialog.setTitle(R.id.title_tv, "确定要取消比赛吗?");
        dialog.setText(R.id.confirm_tv, "确认");
        dialog.setText(R.id.cancel_tv, "取消");
        dialog.show();
    }

    /**
     * Only the views that had this listener set reach here; the badge, accept and ensure-time
     * listeners are attached later by the show methods.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.homeBadge_iv:
                SocialNavigator.getInstance().goGroupDetail(getContext(), mHomeTeam.getId());
                break;
            case R.id.awayBadge_iv:
                // A custom away team has no id, so tapping its badge does nothing.
                if (!TextUtils.isEmpty(mAwayTeam.getId()))
                    SocialNavigator.getInstance().goGroupDetail(getContext(), mAwayTeam.getId());
                break;
            case R.id.join_btn:
                // A user who belongs to both teams picks a side in JoinMatchActivity (request 1);
                // a user in one team joins it directly; a user in neither team sends nothing.
                if (mIsBelongHome && mIsBelongAway){
                    Intent intent = new Intent(getContext(), JoinMatchActivity.class);
                    intent.putExtra("team_home", mHomeTeam);
                    intent.putExtra("team_away", mAwayTeam);
                    startActivityForResult(intent, 1);
                } else if (mIsBelongHome){
                    mModel.joinMatch(mMyId, mMatchInfo.getId(), mHomeTeam.getId());
                } else if (mIsBelongAway){
                    mModel.joinMatch(mMyId, mMatchInfo.getId(), mAwayTeam.getId());
                }
                break;
            case R.id.cancel_join_btn:
                // Home is checked first, so when both bits are set the home side is left.
                if ((mJoinStatus & JOIN_HOME) == JOIN_HOME) {
                    mModel.cancelJoin(mMyId, mMatchInfo.getId(), mHomeTeam.getId());
                } else if ((mJoinStatus & JOIN_AWAY) == JOIN_AWAY){
                    mModel.cancelJoin(mMyId, mMatchInfo.getId(), mAwayTeam.getId());
                }
                break;
            case R.id.accept_match_btn:
                // Disabled until the result comes back, so a second tap cannot send another
                // accept; onExecuteFail turns it back on.
                v.setEnabled(false);
                // The "operation_id" argument is passed through to acceptMatch unchanged.
                String operationId = getArguments().getString("operation_id");
                mModel.acceptMatch(operationId, mMyId, mMatchInfo.getId(), mAwayTeam.getId());
                break;
            case R.id.ensure_time_btn:
                Intent intent = new Intent(getContext(), EnsureMatchActivity.class);
                intent.putExtra("match_start_time", mMatchInfo.getPlanStartTime());
                intent.putExtra("match_end_time", mMatchInfo.getPlanEndTime());
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransoContext.getInstance().getPushClient().unregister("command", this);
    }

    /**
     * Handles only the phone confirmation dialog from showConfirmDialog; the cancel-match dialog
     * has its own listener.
     */
    @Override
    public void onDialogClick(View view, Dialog dialog) {
        switch (view.getId()) {
            case R.id.confirmLayout:
                callPhone(mCallPhone);
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onEditMatch(){
        Intent intent = new Intent(getContext(), EditMatchActivity.class);
        intent.putExtra("data", mMatchInfo.getSiteName());
        intent.putExtra("match_start_time", mMatchInfo.getPlanStartTime());
        intent.putExtra("match_end_time", mMatchInfo.getPlanEndTime());
        startActivityForResult(intent, 2);
    }

    @Override
    public void onEditScore() {

    }

    /**
     * A failed startup load reports STATUS_FAILED once, and only if nothing was reported before. A
     * failed accept turns its button back on. After that, known server codes are handled whatever
     * the operation was.
     */
    @Override
    public void onExecuteFail(int operationType, Throwable t) {

        switch (operationType){
            case TASK_GET_MATCH_RECORD:
            case TASK_GET_HOME_TEAM:
            case TASK_GET_AWAY_TEAM:
            case TASK_GET_HOME_USERS_INFO:
            case TASK_GET_AWAY_USERS_INFO:
                if (mIsFirstLoad){
                    mIsFirstLoad = false;
                    mStatusHandler.onStatus(MatchHandler.Status.STATUS_FAILED, mMatchInfo);
                }
                break;
            case TASK_ACCEPT_MATCH:
                findViewById(R.id.accept_match_btn).setEnabled(true);
                break;
        }

        // Losing team membership, or a match that was cancelled or no longer exists, reports a
        // deletion and closes the activity. A finished match is marked status 2 and reported as
        // finished.
        if (t instanceof TransoException) {
            TransoException exception = (TransoException) t;
            switch (exception.getCode()) {
                case HttpErrorCodeKeys.CODE_TEAM_MEMBER_AUTHORITY:
                    showToast("你已被请出球队");
                    mStatusHandler.onStatus(MatchHandler.Status.STATUS_DELETE_MATCH, mMatchInfo);
                    getActivity().finish();
                    break;
                case HttpErrorCodeKeys.CODE_MATCH_NOT_EXIST_CANCEL:
                    showToast("球赛不存在或已取消");
                    mStatusHandler.onStatus(MatchHandler.Status.STATUS_DELETE_MATCH, mMatchInfo);
                    getActivity().finish();
                    break;
                case HttpErrorCodeKeys.CODE_MATCH_FINISHED:
                    showToast("比赛已经结束");
                    mMatchInfo.setStatus(2);
                    mStatusHandler.onStatus(MatchHandler.Status.STATUS_FINISHED_MATCH, mMatchInfo);
                    break;
                // An already-joined error shows only a toast; mJoinStatus and the lists are not
                // changed here.
                case HttpErrorCodeKeys.CODE_MATCH_JOINED:
                    showToast("您已加入比赛");
                    break;
            }
        }
    }

    /**
     * Each startup load sets its own bit before calling onNetworkVisited, so the last load to
     * arrive triggers rendering, whatever order they come in.
     */
    @Override
    public void onExecuteSuccess(int operationType, Object... results) {
        User user;
        String userId;
        String teamId;
        switch (operationType) {
            case TASK_GET_HOME_TEAM:
                // An empty or null result array leaves mHomeTeam unset while the bit is still
                // marked done.
                mNetStatus |= NET_VISITED_HOME_TEAM;
                Team[] homeTeams = ((TeamArrayResp) results[0]).getResult();
                if (homeTeams != null && homeTeams.length > 0){
                    mHomeTeam = homeTeams[0];
                }
                onNetworkVisited();
                break;
            case TASK_GET_AWAY_TEAM:
                mNetStatus |= NET_VISITED_AWAY_TEAM;
                Team[] awayTeams = ((TeamArrayResp) results[0]).getResult();
                if (awayTeams != null && awayTeams.length > 0){
                    mAwayTeam = awayTeams[0];
                }
                onNetworkVisited();
                break;
            case TASK_GET_MATCH_RECORD:
                mNetStatus |= NET_VISITED_MATCH_RECORD;
                TeamMatchRecord[] records = ((TeamMatchRecordArrayResp) results[0]).getResult();
                // The record entries are split by home team id. Membership of the current user in
                // each group sets the matching JOIN_ bit, and the user details for each group are
                // requested next, which later sets the two users bits.
                List<TeamMatchRecord> recordList = mModel.separateGroupByTeamId(mMatchInfo.getHomeId(), records);
                mModel.getHomeUsersInfo(recordList);

                if (mModel.isJoinMatch(mMyId, recordList)){
                    mJoinStatus |= JOIN_HOME;
                }
                // With no away team id there is no away group; the away users bit was already set
                // in initViewModel.
                if (!TextUtils.isEmpty(mMatchInfo.getAwayId())){
                    List<TeamMatchRecord> awayList = mModel.separateGroupByTeamId(mMatchInfo.getAwayId(), records);
                    mModel.getAwayUserInfo(awayList);
                    if (mModel.isJoinMatch(mMyId, awayList)){
                        mJoinStatus |= JOIN_AWAY;
                    }
                }
                onNetworkVisited();
                break;
            case TASK_GET_HOME_USERS_INFO:
                mNetStatus |= NET_VISITED_HOME_USERS_INFO;
                if (results.length > 0) {
                    mHomeUser = (List<User>) results[0];
                } else {
                    mHomeUser = new ArrayList<>();
                }
                onNetworkVisited();
                break;
            case TASK_GET_AWAY_USERS_INFO:
                mNetStatus |= NET_VISITED_AWAY_USERS_INFO;
                // A null, empty or null-first result becomes an empty away list, so later size()
                // and add() calls have a list to work on.
                if (results == null || results.length <= 0 || results[0] == null) {
                    mAwayUser = new ArrayList<>();
                } else {
                    mAwayUser = (List<User>) results[0];
                }
                // After a "new_game" push, this redraws only the away side. It shows the
                // ensure-time button to the home admin and reports STATUS_ACCEPTED_MATCH instead
                // of going through onNetworkVisited.
                if (mIsAccepted){
                    findViewById(R.id.prompt_tv).setVisibility(View.GONE);
                    showAwayJoin();
                    if (mMyId.equals(mMatchInfo.getHomeAdmin())) {
                        View view = findViewById(R.id.ensure_time_btn);
                        view.setVisibility(View.VISIBLE);
                        view.setOnClickListener(this);
                    }
                    mStatusHandler.onStatus(MatchHandler.Status.STATUS_ACCEPTED_MATCH, mMatchInfo);
                } else {
                    onNetworkVisited();
                }
                break;
            // results[0] is the user id and results[1] is the team id. The team id is matched
            // against home first and then away, and the current user is added to or removed from
            // that side's list.
            case TASK_JOIN_MATCH:
            case TASK_CANCEL_JOIN:
                userId = (String) results[0];
                teamId = (String) results[1];
                user = SocialContext.getInstance().getCurrentUser();
                if (teamId.equals(mHomeTeam.getId())) {
                    if (operationType == TASK_JOIN_MATCH) {
                        mJoinStatus |= JOIN_HOME;
                        mHomeUser.add(user);
                        mModel.makeFrontByUsers(userId, mHomeUser);
                    } else {
                        mJoinStatus &= ~JOIN_HOME;
                        // List.remove finds the user through User.equals, so removal depends on
                        // how that class compares instances.
                        mHomeUser.remove(user);
                    }
                    showHomeJoin();
                } else if (teamId.equals(mAwayTeam.getId())) {
                    if (operationType == TASK_JOIN_MATCH) {
                        mJoinStatus |= JOIN_AWAY;
                        mAwayUser.add(user);
                        mModel.makeFrontByUsers(userId, mAwayUser);
                    } else {
                        mJoinStatus &= ~JOIN_AWAY;
                        mAwayUser.remove(user);
                    }
                    showAwayJoin();
                }
                // The player count changes by one even when the team id matched neither side; for
                // example, a count of 7 becomes 8 after a join.
                switch (operationType){
                    case TASK_JOIN_MATCH:
                        mMatchInfo.setPlayerCount(mMatchInfo.getPlayerCount() + 1);
                        break;
                    case TASK_CANCEL_JOIN:
                        mMatchInfo.setPlayerCount(mMatchInfo.getPlayerCount() - 1);
                        break;
                }
                showJoinOrCancel();
                break;
            // Only the planned times and the site are copied from the returned edit parameters
            // before the labels are refreshed.
            case TASK_EDIT_MATCH:
                CreateEditMatchParam matchEdit = (CreateEditMatchParam) results[0];
                mMatchInfo.setPlanStartTime(matchEdit.getPlanStartTime());
                mMatchInfo.setPlanEndTime(matchEdit.getPlanEndTime());
                mMatchInfo.setSiteName(matchEdit.getSiteName());
                ((TextView) findViewById(R.id.matchTime_tv)).setText(TimeUtils.convertToTimeAndWeek(mMatchInfo.getPlanStartTime()));
                ((TextView) findViewById(R.id.matchGround_tv)).setText("地点" + mMatchInfo.getSiteName());
                mStatusHandler.onStatus(MatchHandler.Status.STATUS_EDIT_MATCH, mMatchInfo);
                break;
            // The match is deleted through the model before the status report, and then the
            // activity closes.
            case TASK_CANCEL_MATCH:
                mModel.deleteMatch(mMatchInfo);
                mStatusHandler.onStatus(MatchHandler.Status.STATUS_DELETE_MATCH, mMatchInfo);
                getActivity().finish();
                break;
            // Accepting moves the match to status 1, hides the prompt and the accept button, and
            // puts the accepting user on the away side and at the front of its list.
            case TASK_ACCEPT_MATCH:
                mMatchInfo.setStatus(1);
                findViewById(R.id.prompt_tv).setVisibility(View.GONE);
                findViewById(R.id.accept_match_btn).setVisibility(View.GONE);
                findViewById(R.id.accept_match_btn).setOnClickListener(null);
                mJoinStatus |= JOIN_AWAY;
                user = SocialContext.getInstance().getCurrentUser();
                mAwayUser.add(user);
                mModel.makeFrontByUsers(user.getId(), mAwayUser);
                showAwayJoin();
                break;
            // results[0] and results[1] are the confirmed start and end times; they are stored as
            // the actual times and the match moves to status 1.
            case TASK_ENSURE_MATCH:
                findViewById(R.id.ensure_time_btn).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.matchTime_tv)).setText(TimeUtils.convertToTimeAndWeek((Long) results[0]));
                mMatchInfo.setStartTime((Long) results[0]);
                mMatchInfo.setEndTime((Long) results[1]);
                mMatchInfo.setStatus(1);
                mStatusHandler.onStatus(MatchHandler.Status.STATUS_ENSURE_MATCH, mMatchInfo);
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
            getActivity().finish();
        }
        // Returning false leaves the key event to the dialog's default handling as well.
        return false;
    }

    @Override
    public void onStartExecuting(int operationType) {
        switch (operationType){
            case TASK_JOIN_MATCH:
            case TASK_CANCEL_JOIN:
            case TASK_EDIT_MATCH:
                break;
        }
    }

    /**
     * Reacts only to a "command" push whose message type is "new_game", and marks any such message
     * handled. When the current user is not the away admin, the match becomes accepted (status 1)
     * and the away admin's info is fetched; see the mIsAccepted branch in onExecuteSuccess.
     */
    @Override
    public void handle(PushMessage message, PushClient.PushContext pushContext) {
        if (message.getType().equals("command")
                && "new_game".equals(message.getMessageType())) {

            if (!mMyId.equals(mMatchInfo.getAwayAdmin())){
                mIsAccepted = true;
                mIsCreating = false;
                mMatchInfo.setStatus(1);
                mModel.getAwayUserInfo(mMatchInfo.getAwayAdmin());
            }
            pushContext.setHandled(true);
        }
    }

    // 通过网络访问情况判断是否能运行
    private void onNetworkVisited() {
        // All five NET_VISITED_ bits must be set; for example, 0b10000000100010001 is missing only
        // the home users bit (1 << 12), so nothing is drawn yet.
        if ((mNetStatus & NET_VISITED_HOME_TEAM) == NET_VISITED_HOME_TEAM
            && (mNetStatus & NET_VISITED_AWAY_TEAM) == NET_VISITED_AWAY_TEAM
            && (mNetStatus & NET_VISITED_MATCH_RECORD) == NET_VISITED_MATCH_RECORD
            && (mNetStatus & NET_VISITED_HOME_USERS_INFO) == NET_VISITED_HOME_USERS_INFO
            && (mNetStatus & NET_VISITED_AWAY_USERS_INFO) == NET_VISITED_AWAY_USERS_INFO) {
            showPhone();
            showMatchInfo();
            // Membership is checked here, when both teams have loaded, and isShowPhone in
            // showHomeJoin depends on it.
            mIsBelongHome = mModel.isBelongTeam(mHomeTeam.getId());
            showHomeJoin();
            // An unaccepted match shows only the home side and the prompt, plus the accept button
            // for the away admin. An accepted match also shows the away side, the join and cancel
            // buttons, and the ensure-time button for the home admin at status 1.
            if (mIsCreating) {
                if (mIsAwayAdmin){
                    View view = findViewById(R.id.accept_match_btn);
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(this);
                }
                View view = findViewById(R.id.prompt_tv);
                view.setVisibility(View.VISIBLE);
            } else {
                mIsBelongAway = mModel.isBelongTeam(mAwayTeam.getId());
                showAwayJoin();
                showJoinOrCancel();
                if (mMyId.equals(mMatchInfo.getHomeAdmin())
                        && mMatchInfo.getStatus() == 1) {
                    View view = findViewById(R.id.ensure_time_btn);
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(this);
                }
            }
            // STATUS_INITIAL goes out only on the first full render, and only if no startup
            // failure was reported before it.
            if (mIsFirstLoad) {
                mIsFirstLoad = false;
                mStatusHandler.onStatus(MatchHandler.Status.STATUS_INITIAL, mMatchInfo);
            }
        }
    }

    /**
     * Looks for each team's admin in that side's player list; if found, a tap on any item in that
     * list offers to call the admin. If the admin is not in the list, no listener is set.
     */
    private void showPhone() {
        for (User homeUser : mHomeUser) {
            if (homeUser.getId().equals(mMatchInfo.getHomeAdmin())) {
                mHomeAdapter.setItemClickListener(new HomeItemClickHandler(homeUser.getPhone()));
                break;
            }
        }
        for (User awayUser : mAwayUser) {
            if (awayUser.getId().equals(mMatchInfo.getAwayAdmin())) {
                mAwayAdapter.setItemClickListener(new AwayItemClickHandler(awayUser.getPhone()));
                break;
            }
        }
    }

    // 展现比赛基本信息
    private void showMatchInfo() {
        TextView homeName, homeTeamName, matchTime, matchGround;
        ImageView homeBadge;
        homeName = (TextView) findViewById(R.id.homeName_tv);
        homeTeamName = (TextView) findViewById(R.id.homeTeamName_tv);
        homeBadge = (ImageView) findViewById(R.id.homeBadge_iv);
        homeBadge.setOnClickListener(this);
        homeName.setText(mHomeTeam.getName());
        homeTeamName.setText(mHomeTeam.getName());
        GlideUtil.displayRoundImage(mHomeTeam.getBadge(), 6, homeBadge);

        TextView awayName, awayTeamName;
        ImageView awayBadge;
        awayName = (TextView) findViewById(R.id.awayName_tv);
        awayTeamName = (TextView) findViewById(R.id.awayTeamName_tv);
        awayBadge = (ImageView) findViewById(R.id.awayBadge_iv);
        awayBadge.setOnClickListener(this);
        awayName.setText(mAwayTeam.getName());
        awayTeamName.setText(mAwayTeam.getName());
        GlideUtil.displayRoundImage(mAwayTeam.getBadge(), 6, awayBadge);

        matchTime = (TextView) findViewById(R.id.matchTime_tv);
        // Status 1 shows the confirmed start time; any other status shows the planned start time.
        if (mMatchInfo.getStatus() == 1) {
            matchTime.setText(TimeUtils.convertToTimeAndWeek(mMatchInfo.getStartTime()));
        } else {
            matchTime.setText(TimeUtils.convertToTimeAndWeek(mMatchInfo.getPlanStartTime()));
        }

        matchGround = (TextView) findViewById(R.id.matchGround_tv);
        // The site label is filled and clickable only when a site name exists; otherwise the
        // layout's text stays.
        if (!TextUtils.isEmpty(mMatchInfo.getSiteName())){
            matchGround.setText("地点: " + mMatchInfo.getSiteName());
            matchGround.setOnClickListener(this);
        }
    }

    /**
     * Writes the count, moves the captain and then the admin through makeFrontByUsers (the admin
     * call comes last), updates the shared ExtraInfo, and replaces the adapter contents.
     */
    private void showHomeJoin(){
        ((TextView) findViewById(R.id.homeJoinCount_tv)).setText(mHomeUser.size() + "人");
        mModel.makeFrontByUsers(mHomeTeam.getCaptain(), mHomeUser);
        mModel.makeFrontByUsers(mMatchInfo.getHomeAdmin(), mHomeUser);
        mHomeExtraInfo.setAdminId(mMatchInfo.getHomeAdmin());
        mHomeExtraInfo.setCaptainId(mHomeTeam.getCaptain());
        mHomeExtraInfo.setShowPhone(isShowPhone(mMatchInfo.getHomeAdmin(), mMatchInfo.getAwayAdmin(), mIsBelongHome));
        mHomeAdapter.removeAll();
        mHomeAdapter.add(mHomeUser);
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * A custom away team has no id, so only the prompt text changes and the player list stays
     * hidden.
     */
    private void showAwayJoin(){
        if (TextUtils.isEmpty(mAwayTeam.getId())){
            ((TextView) findViewById(R.id.prompt_tv)).setText("自定义球队");
        } else {
            findViewById(R.id.away_info_ll).setVisibility(View.VISIBLE);
            // With no players, the label is shown and the adapter is emptied.
            if (mAwayUser.size() == 0){
                findViewById(R.id.noJoinLabel_tv).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.awayJoinCount_tv)).setText(mAwayUser.size() + "人");
                mAwayAdapter.removeAll();
            } else {
                findViewById(R.id.noJoinLabel_tv).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.awayJoinCount_tv)).setText(mAwayUser.size() + "人");
                mModel.makeFrontByUsers(mAwayTeam.getCaptain(), mAwayUser);
                mModel.makeFrontByUsers(mMatchInfo.getAwayAdmin(), mAwayUser);
                mAwayExtraInfo.setAdminId(mMatchInfo.getAwayAdmin());
                mAwayExtraInfo.setCaptainId(mAwayTeam.getCaptain());
                mAwayExtraInfo.setShowPhone(isShowPhone(mMatchInfo.getAwayAdmin(), mMatchInfo.getHomeAdmin(), mIsBelongAway));
                mAwayAdapter.removeAll();
                mAwayAdapter.add(mAwayUser);
            }
            mAwayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The buttons change only when the planned end is less than 48 hours away or the confirmed end
     * has not passed; 2 * 24 * 3600 * 1000 is 172,800,000 ms, which fits in an int. For example, a
     * planned end 30 hours from now qualifies, but one 72 hours away does not when the confirmed
     * end is earlier than now.
     */
    private void showJoinOrCancel() {
        // 判断比赛它在48小时之内
        if (mMatchInfo.getPlanEndTime() < System.currentTimeMillis() + 2 * 24 * 3600 * 1000
                || mMatchInfo.getEndTime() >= System.currentTimeMillis()) {
            // With neither JOIN_ bit set, only the join button shows. Otherwise the join button
            // hides and the cancel button shows, except for either admin, who cannot leave.
            if ((mJoinStatus & JOIN_HOME) != JOIN_HOME && (mJoinStatus & JOIN_AWAY) != JOIN_AWAY){
                mCancelJoinBtn.setVisibility(View.GONE);
                mJoinBtn.setVisibility(View.VISIBLE);
            } else {
                mJoinBtn.setVisibility(View.GONE);
                if (!mMyId.equals(mMatchInfo.getHomeAdmin()) && !mMyId.equals(mMatchInfo.getAwayAdmin())){
                    mCancelJoinBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Stores the number in mCallPhone so that onDialogClick can dial it after the user confirms.
     */
    private void showConfirmDialog(String phone) {
        mCallPhone = phone;
        CommonDialog dialog = new CommonDialog(getContext(), this);
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setOnBackKeyListener(this);
        dialog.setTitle(R.id.title_tv, String.format("是否拨打电话%s", mCallPhone));
        dialog.setText(R.id.confirm_tv, "确认");
        dialog.setText(R.id.cancel_tv, "取消");
        dialog.show();
    }

    private void callPhone(String phone) {
        EnvUtils.dialTo(getActivity(), phone);
    }

    /**
     * A member of this team sees phones unless they are this team's admin. A non-member sees them
     * only as the other team's admin. For example, the away admin viewing the home list gets true,
     * and the home admin viewing their own list gets false.
     */
    private boolean isShowPhone(String admin, String otherAdmin, boolean isBelong) {
        if (isBelong) {
            return !mMyId.equals(admin);
        }

        if (mMyId.equals(otherAdmin)) {
            return true;
        }

        return false;
    }

    /**
     * Holds the away admin's phone found by showPhone; every item click opens the call dialog for
     * that number, whatever the position.
     */
    private class AwayItemClickHandler implements ItemClickListener{

        private String callPhone;

        public AwayItemClickHandler(String phone){
            callPhone = phone;
        }

        @Override
        public void handleItemClick(View view, int i, int i1) {
            showConfirmDialog(callPhone);
        }
    }

    /**
     * Same as AwayItemClickHandler, but for the home admin's phone.
     */
    private class HomeItemClickHandler implements ItemClickListener{

        private String callPhone;

        public HomeItemClickHandler(String phone){
            callPhone = phone;
        }

        @Override
        public void handleItemClick(View view, int i, int i1) {
            showConfirmDialog(callPhone);
        }
    }
}
