/*
 * Backs a match detail screen. It holds the current TeamMatch, its teams and participant records,
 * and a bit mask of the current user's join and team-membership state. Each public action sends
 * one asynchronous PBHttpGate request and reports to the observer under a MatchDetailObserver task
 * id, often after updating mMatch or mUserState. getRecords splits records into home and away
 * lists through handleRecords, and getMatchTeams resolves the two Team objects. The model
 * registers for ACTIVITY_INFO_CHANGED in its constructor and unregisters in destroy;
 * onMatchChanged sends that same event tagged so that handle ignores it.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.os.Bundle;
import android.text.TextUtils;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.ApplyMatchParam;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchDetailModel extends BaseViewModel<MatchDetailObserver>
        implements EventHandler {
    /**
     * Tag put on broadcasts sent by onMatchChanged. Every instance shares it, so handle in any
     * detail model drops events that a detail model sent.
     */
    private final String EVENT_TAG = "MatchDetail";

    /**
     * Bit flags packed into mUserState. JOIN_HOME (1) and JOIN_AWAY (2) are set from participant
     * records or from join and cancel results. BELONG_HOME (4) and BELONG_AWAY (8) are set from
     * whether one of the user's teams is that side. For example, joined on home and a member of
     * the home team gives 1 | 4 = 5.
     */
    public final int JOIN_HOME = 1;
    public final int JOIN_AWAY = 1 << 1;

    public final int BELONG_HOME = 1 << 2;
    public final int BELONG_AWAY = 1 << 3;

    /**
     * Starts with no bits set. handleRecords, applyJoin and cancelApply change the JOIN bits, and
     * setMatch changes the BELONG bits.
     */
    private int mUserState = 0;

    /**
     * Id given at construction and returned by getMatchId. The loaders use mMatch or their own
     * argument instead of this field.
     */
    private String mMatchId;
    private TeamMatch mMatch;

    /**
     * Cached invitation operation id. obtainAcceptId fills it once and then answers from the
     * cache, and setAcceptId overwrites it.
     */
    private String mAcceptId;

    private IMatchRecord mBallRecord; // 用于展示1个球

    public MatchDetailModel(MatchDetailObserver observer, TeamMatch match, String matchId) {
        super(observer);

        // Passing true recomputes the BELONG bits without broadcasting anything. With a null
        // match, both BELONG bits are cleared.
        setMatch(match, true);
        mMatchId = matchId;

        // Paired with the unregister call in destroy.
        AppEventHub.getInstance().register(this, PBEvent.ACTIVITY_INFO_CHANGED);
    }

    /**
     * The operation record is verified first. Then the reply and join requests follow in sequence,
     * and the local status is set to 1 only once the reply has succeeded.
     */
    public void acceptMatch(final String acceptId, final String userId,
            final String gameId, final String teamId) {
        // A failure at this verify step is reported as TASK_ACCEPT_MATCH, and so is a failure at
        // the reply step. A fully successful chain ends in applyJoin, so the final success reaches
        // the observer as TASK_APPLY_JOIN.
        PBHttpGate.getInstance().verifyOperateRecord(acceptId, "同意", "同意", 2,
                new ICallback<Object>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_ACCEPT_MATCH, exception);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        applyMatch(gameId, acceptId, userId, teamId,
                                MatchDetailObserver.TASK_ACCEPT_MATCH);
                    }

                });
    }

    /**
     * Second step of acceptMatch. It sends the reply for the game and, on success, sets mMatch
     * status to 1 locally and joins the user on the home side (userType 0). The status change is
     * neither persisted nor broadcast here.
     */
    private void applyMatch(final String gameId, final String acceptId,
            final String userId, final String teamId, final int taskId) {
        PBHttpGate.getInstance().replyGame(gameId, acceptId, "同意",
                new ICallback<Object>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(taskId, exception);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        mMatch.setStatus(1);
                        applyJoin(userId, gameId, teamId, true);
                    }

                });
    }

    /**
     * Rebuilds mHomeRecords, mAwayRecords and the JOIN bits from one record fetch. With no away
     * team, every record goes to the home list except ball records, which are kept in mBallRecord.
     * With an away team, records whose team id equals the away id form the away list, and the rest
     * form the home list minus ball records. For example, no away team and records [mine, ball,
     * other] give home list [mine, other], mBallRecord = ball, and a joined-home result.
     */
    private void handleRecords(TeamMatch teamMatch,
            TeamMatchRecordArrayResp recordArray) {
        TeamMatchRecord[] records = recordArray == null ? null : recordArray
                .getResult();
        // A null response or null result counts as zero records, which nulls both lists and leaves
        // both join results false.
        int count = records == null ? 0 : records.length;

        boolean joinedHome = false;
        boolean joinedAway = false;

        // The current user id must be non-null, because equals is called on it for each record.
        String myUserId = SocialContext.getInstance().getCurrentUserId();
        if (count > 0) {
            String awayId = teamMatch.getAwayId();
            if (awayId == null) {
                ArrayList<TeamMatchRecord> homeList = new ArrayList<TeamMatchRecord>();
                for (TeamMatchRecord r : records) {
                    // The own-record test runs first, so the user's first own record is listed
                    // even if it is a ball record. Later own records fall through to the ball
                    // test.
                    if (!joinedHome && myUserId.equals(r.getUserId())) {
                        joinedHome = true;
                    } else if (isBallRecord(r)) {
                        // 球记录，显示为1球
                        mBallRecord = r;
                        // The continue skips the add below, which keeps the ball record out of the
                        // list. If there are several ball records, the last one is kept.
                        continue;
                    }

                    homeList.add(r);
                }

                mHomeRecords = homeList;
                mAwayRecords = null;
            } else {
                ArrayList<TeamMatchRecord> homeList = new ArrayList<TeamMatchRecord>();
                ArrayList<TeamMatchRecord> awayList = new ArrayList<TeamMatchRecord>();
                for (TeamMatchRecord r : records) {
                    // Only records of non-away teams go through the ball test, so every away-side
                    // record is listed.
                    if (awayId.equals(r.getTeamId()))                    // 客队记录
                    {
                        if (!joinedAway && myUserId.equals(r.getUserId())) {
                            joinedAway = true;
                        }
                        
                        awayList.add(r);
                    } else {
                        if (isBallRecord(r)) {
                            mBallRecord = r;
                        } else {
                            if (!joinedHome && myUserId.equals(r.getUserId())) {
                                joinedHome = true;
                            }
                            
                            homeList.add(r);
                        }
                    }
                }

                mAwayRecords = awayList;
                mHomeRecords = homeList;
            }
        } else {
            mHomeRecords = null;
            mAwayRecords = null;
        }

        // Both JOIN bits are handed this scan's findings through DataUtils.enableFlag; the BELONG
        // bits are left untouched.
        mUserState = DataUtils.enableFlag(mUserState, JOIN_HOME, joinedHome);
        mUserState = DataUtils.enableFlag(mUserState, JOIN_AWAY, joinedAway);
    }

    /**
     * Single ball-record test used by handleRecords for every record it checks.
     */
    private boolean isBallRecord(IMatchRecord r) {
        return ConvertUtil.isBallRecord(r);
    }

    /**
     * Submits a score for the match. On success it stores the score and the submitting user's id
     * on mMatch and passes the new score string to the observer. Unlike confirmScore, it neither
     * broadcasts nor persists anything.
     */
    public void applyConfirmScore(final String scoreId, final String matchId,
            final String score) {
        PBHttpGate.getInstance().applyConfirmScore(scoreId, score, matchId,
                new ICallback<Object>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_APPLY_CONFIRM_SCORE,
                                exception);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        mMatch.setScore(score);
                        mMatch.setConfirmScoreId(SocialContext.getInstance()
                                .getCurrentUserId());
                        // With no away team there is no other side to confirm, so the score is
                        // marked confirmed locally at once.
                        if (TextUtils.isEmpty(mMatch.getAwayId())) {
                            mMatch.setConfirmScore(1);
                        }

                        mObserver
                                .onExecuteSuccess(
                                        MatchDetailObserver.TASK_APPLY_CONFIRM_SCORE,
                                        score);
                    }

                });
    }

    /**
     * Reports the start, then submits the join. On success the side is chosen by comparing the
     * param's team with the home id, so any other team id, including null, sets JOIN_AWAY. The
     * observer receives the user id and team id.
     */
    public void applyJoin(final ApplyMatchParam param) {
        mObserver.onStartExecuting(MatchDetailObserver.TASK_APPLY_JOIN);

        PBHttpGate.getInstance().applyMatch(param,
                new ICallback<TeamMatchRecord>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_APPLY_JOIN, exception);
                    }

                    @Override
                    public void onSuccess(TeamMatchRecord record) {
                        if (TextUtils.equals(mMatch.getHomeId(),
                                param.getTeamId())) {
                            mUserState = DataUtils.setFlag(mUserState,
                                    JOIN_HOME);
                        } else {
                            mUserState = DataUtils.setFlag(mUserState,
                                    JOIN_AWAY);
                        }

                        mObserver.onExecuteSuccess(
                                MatchDetailObserver.TASK_APPLY_JOIN,
                                param.getUserId(), param.getTeamId());
                    }

                });
    }

    /**
     * Maps isHome to userType 0 and otherwise to 1, then delegates.
     */
    public void applyJoin(String userId, String gameId, String teamId,
                          boolean isHome) {
        ApplyMatchParam param = new ApplyMatchParam();
        param.setUserId(userId);
        param.setGameId(gameId);
        param.setTeamId(teamId);
        param.setUserType(isHome ? 0 : 1);

        applyJoin(param);
    }

    /**
     * Deletes the user's record for the game. The JOIN bit to remove is chosen as in applyJoin:
     * any team id other than the home id clears JOIN_AWAY.
     */
    public void cancelApply(final String userId, String gameId,
            final String teamId) {
        mObserver.onStartExecuting(MatchDetailObserver.TASK_CANCEL_APPLY);

        PBHttpGate.getInstance().deleteMatchRecord(userId, gameId,
                new ICallback<Object>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_CANCEL_APPLY, exception);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        if (TextUtils.equals(mMatch.getHomeId(), teamId)) {
                            mUserState = DataUtils.removeFlag(mUserState,
                                    JOIN_HOME);
                        } else {
                            mUserState = DataUtils.removeFlag(mUserState,
                                    JOIN_AWAY);
                        }

                        mObserver.onExecuteSuccess(
                                MatchDetailObserver.TASK_CANCEL_APPLY, userId,
                                teamId);
                    }

                });
    }

    /**
     * Needs mMatch to be set and passes null as the second argument. On success it sets status to
     * -1, writes the match to the local store, and broadcasts ACTIVITY_CANCELED with the match
     * under "data" before telling the observer.
     */
    public void cancelMatch() {
        PBHttpGate.getInstance().cancelMatch(mMatch.getId(), null,
                new ICallback<Object>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_CANCEL_MATCH,
                                exception);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        mMatch.setStatus(-1);

                        TeamMatchAccess.getInstance().update(mMatch);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", mMatch);
                        AppEventHub.getInstance().dispatch(
                                new Event(PBEvent.ACTIVITY_CANCELED, bundle));

                        mObserver
                                .onExecuteSuccess(MatchDetailObserver.TASK_CANCEL_MATCH);
                    }

                });
    }

    /**
     * The request uses the given id, but the confirmed mark is set on mMatch whatever id is
     * passed.
     */
    public void confirmScore(String matchId) {
        PBHttpGate.getInstance().confirmScore(matchId, new ICallback<Object>() {

            @Override
            public void onFail(Throwable exception) {
                mObserver.onExecuteFail(
                        MatchDetailObserver.TASK_CONFIRM_SCORE, exception);
            }

            @Override
            public void onSuccess(Object obj) {
                mMatch.setConfirmScore(1);
                mObserver
                        .onExecuteSuccess(MatchDetailObserver.TASK_CONFIRM_SCORE);

                // Runs after the observer call. It hands the match to TeamMatchHelper and
                // broadcasts it with EVENT_TAG.
                onMatchChanged(mMatch);
            }

        });
    }

    public void deleteMatch(TeamMatch match) {
        TeamMatchHelper.deleteMatch(match);
    }
    public void deleteMatch(String id) {
        TeamMatchHelper.deleteMatch(id);
    }

    @Override
    public void destroy() {
        super.destroy();

        AppEventHub.getInstance().unregister(this);
    }

    public String getAcceptId() {
        return mAcceptId;
    }

    public ArrayList<TeamMatchRecord> getAwayRecords() {
        return mAwayRecords;
    }

    public Team getAwayTeam() {
        return mAwayTeam;
    }

    /**
     * Returns 0 before any records have loaded, after an empty fetch, and when the match has no
     * away team.
     */
    public int getAwayUserCount() {
        return mAwayRecords == null ? 0 : mAwayRecords.size();
    }

    public IMatchRecord getBallRecord() {
        return mBallRecord;
    }

    public ArrayList<TeamMatchRecord> getHomeRecords() {
        return mHomeRecords;
    }

    public Team getHomeTeam() {
        return mHomeTeam;
    }

    public int getHomeUserCount() {
        return mHomeRecords == null ? 0 : mHomeRecords.size();
    }

    public TeamMatch getMatch() {
        return mMatch;
    }

    public String getMatchId() {
        return mMatchId;
    }

    /**
     * Fetches one match by id. On a network failure or an empty response it falls back to mMatch
     * first and then to the local store. The observer gets a failure only if both are absent.
     */
    public void getMatchInfo(String matchId) {
        final List<String> list = new ArrayList<String>();
        list.add(matchId);

        mObserver.onStartExecuting(MatchDetailObserver.TASK_GET_MATCH_INFO);

        PBHttpGate.getInstance().searchTeamMatchs(list,
                new ICallback<TeamMatchArrayResp>() {

                    @Override
                    public void onFail(Throwable exception) {
                        // An existing mMatch takes priority over the local store, so a failure
                        // after an earlier load reports the in-memory match as a success.
                        TeamMatch match = getMatch();
                        
                        if (match == null)
                        {
                            SearchTeamMatchParam param = new SearchTeamMatchParam();
                            param.setIds(list);
                            // Local lookup that reuses the same single-id list.
                            TeamMatchArrayResp resp = TeamMatchAccess.getInstance().getTeamMatchDetailInfo(param);
                            
                            if (resp!= null && resp.getResult()!= null)
                            {
                                TeamMatch[] matches = resp.getResult();

                                if (matches != null && matches.length > 0) {
                                    match = matches[0];
                                }
                            }
                        }
                        
                        if (match != null)
                        {
                            // Resets mMatch and recomputes the BELONG bits without broadcasting.
                            setMatch(match, true);
                            
                            mObserver.onExecuteSuccess(
                                    MatchDetailObserver.TASK_GET_MATCH_INFO, mMatch);
                        
                        }
                        else
                        {
                            mObserver.onExecuteFail(
                                    MatchDetailObserver.TASK_GET_MATCH_INFO, exception);
                            
                                        
                        }
                    }

                    @Override
                    public void onSuccess(TeamMatchArrayResp resp) {
                        if (resp == null
                                || resp.getResult() == null || resp.getResult().length == 0) {
                            // Sends an empty answer through the same fallback path as a network
                            // failure.
                            onFail(new IllegalStateException(
                                    "Null team match info got."));
                        } else {
                            setMatch(resp.getResult()[0], true);

                            mObserver.onExecuteSuccess(
                                    MatchDetailObserver.TASK_GET_MATCH_INFO,
                                    mMatch);
                        }
                    }

                });
    }

    /**
     * Fails at once when no match is set. Otherwise it searches for the home team, plus the away
     * team when the match has one, in a single request.
     */
    public void getMatchTeams() {
        if (mMatch == null) {
            mObserver.onExecuteFail(
                    MatchDetailObserver.TASK_GET_TEAMS,
                    new Throwable("No match specified"));

            return;
        }

        List<String> teamIds = new ArrayList<String>();
        teamIds.add(mMatch.getHomeId());
        if (!TextUtils.isEmpty(mMatch.getAwayId())) {
            teamIds.add(mMatch.getAwayId());
        }

        final SearchTeamParam param = new SearchTeamParam();
        param.setIds(teamIds);

        mObserver.onStartExecuting(MatchDetailObserver.TASK_GET_TEAMS);
        PBHttpGate.getInstance().searchTeamById(param,
                new ICallback<TeamArrayResp>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_GET_TEAMS, exception);
                    }

                    @Override
                    public void onSuccess(TeamArrayResp arrayResp) {
                        Team[] teams = arrayResp == null ? null : arrayResp
                                .getResult();

                        if (teams != null && teams.length > 0) {
                            // Any team whose id differs from the home id is taken as the away
                            // team. If only one team comes back, the other field keeps its
                            // previous value.
                            for (Team team : teams)                            // 可能有一个不存在
                            {
                                if (TextUtils.equals(team.getId(),
                                        mMatch.getHomeId())) {
                                    mHomeTeam = team;
                                } else {
                                    mAwayTeam = team;
                                }
                            }

                            mObserver.onExecuteSuccess(
                                    MatchDetailObserver.TASK_GET_TEAMS,
                                    arrayResp);
                        } else {
                            // An empty result is reported as a failure with a fixed message, and
                            // both team fields keep their previous values.
                            mObserver.onExecuteFail(
                                    MatchDetailObserver.TASK_GET_TEAMS,
                                    new Throwable("球队已解散"));
                        }
                    }

                });

    }

    /**
     * Requires mMatch to be set. The match captured here, not a later mMatch, supplies the game id
     * and is used to split the results.
     */
    public void getRecords() {
        final TeamMatch teamMatch = mMatch;

        SearchTeamMatchRecordParam param = new SearchTeamMatchRecordParam();
        param.setGameId(teamMatch.getId());

        // 最多获取30条
        param.setLimit(30);

        mObserver.onStartExecuting(MatchDetailObserver.TASK_GET_RECORDS);
        PBHttpGate.getInstance().searchMatchRecords(param,
                new ICallback<TeamMatchRecordArrayResp>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_GET_RECORDS, exception);
                    }

                    @Override
                    public void onSuccess(TeamMatchRecordArrayResp recordArray) {
                        // Lists and JOIN bits are updated before the observer is told, so the
                        // getters already show the new data inside the callback.
                        handleRecords(teamMatch, recordArray);

                        mObserver.onExecuteSuccess(
                                MatchDetailObserver.TASK_GET_RECORDS,
                                recordArray);
                    }

                });
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
        case PBEvent.ACTIVITY_INFO_CHANGED:
            final TeamMatch match = mMatch;
            if (match == null)
                return 0;

            Bundle bundle = event.getExtra();
            if (bundle == null)
                return 0;

            // Skips broadcasts made by onMatchChanged.
            if (EVENT_TAG.equals(bundle.getString("tag")))
                return 0;

            TeamMatch newMatch = bundle.getParcelable("data");
            if (newMatch == null)
                return 0;

            if (TextUtils.equals(newMatch.getId(), match.getId())) {
                // A match with the same id replaces mMatch by direct assignment, so the BELONG
                // bits are not recomputed and nothing is rebroadcast. The method returns 0 in
                // every case.
                mMatch = newMatch;

                mObserver.onMatchChanged(newMatch);
            }

            break;
        }

        return 0;
    }

    public boolean hasJoinAway() {
        return DataUtils.hasFlag(mUserState, JOIN_AWAY);
    }

    public boolean hasJoinHome() {
        return DataUtils.hasFlag(mUserState, JOIN_HOME);
    }

    public boolean hasJoinedMatch() {
        // Same as hasJoinHome() || hasJoinAway().
        return hasJoinHome() ? true : hasJoinAway();
    }

    public boolean isAwayAdmin() {
        // Admin status counts only after the user has joined either side.
        return hasJoinedMatch() ? isAwayTeamAdmin() : false;
    }

    public boolean isAwayTeamAdmin() {
        // True only when the away team is one of the user's teams and the user is either the
        // match's recorded away admin or an admin of that team. mMatch must be set.
        if (TeamMatchHelper.isMyTeam(mMatch.getAwayId())) {
            String currentUserId = SocialContext.getInstance()
                    .getCurrentUserId();
            return TextUtils.equals(currentUserId, mMatch.getAwayAdmin()) ? true
                    : TeamMatchHelper.isTeamAdmin(mMatch.getAwayId(),
                            currentUserId);
        }

        return false;
    }

    public boolean isBelongAwayTeam() {
        return DataUtils.hasFlag(mUserState, BELONG_AWAY);
    }

    public boolean isBelongHomeTeam() {
        return DataUtils.hasFlag(mUserState, BELONG_HOME);
    }

    public boolean isHomeAdmin() {
        return hasJoinedMatch() ? isHomeTeamAdmin() : false;
    }

    public boolean isHomeTeamAdmin() {
        // Mirrors isAwayTeamAdmin for the home side, using the home id and home admin.
        if (TeamMatchHelper.isMyTeam(mMatch.getHomeId())) {
            String currentUserId = SocialContext.getInstance()
                    .getCurrentUserId();
            return TextUtils.equals(currentUserId, mMatch.getHomeAdmin()) ? true
                    : TeamMatchHelper.isTeamAdmin(mMatch.getHomeId(),
                            currentUserId);
        }

        return false;
    }

    public boolean isMatchAdmin() {
        // True when the user has joined and administers either side.
        return isHomeAdmin() ? true : isAwayAdmin();
    }

    /**
     * Null until getRecords returns records, and null again after an empty fetch. The away list
     * also stays null when the match has no away team.
     */
    private ArrayList<TeamMatchRecord> mHomeRecords;

    private ArrayList<TeamMatchRecord> mAwayRecords;
    /**
     * Filled by getMatchTeams and never cleared in this class.
     */
    private Team mHomeTeam;
    private Team mAwayTeam;

    /**
     * Answers from the cached id when it is present. Otherwise it searches operation records for
     * this game and caches the first result's id.
     */
    public void obtainAcceptId() {
        if (mAcceptId != null) {
            mObserver.onExecuteSuccess(MatchDetailObserver.TASK_GET_ACCEPT_ID,
                    mAcceptId);

            return;
        }

        // The filter is scope "game", scope id equal to the match id, type "invitation", status 0.
        SearchOperateParam param = new SearchOperateParam();
        param.setScopeId(mMatch.getId());
        param.setType("invitation");
        param.setScope("game");
        param.setStatus(0);
        PBHttpGate.getInstance().searchOperationRecord(param,
                new ICallback<OperateRecordArrayResp>() {

                    @Override
                    public void onFail(Throwable exception) {
                        mObserver.onExecuteFail(
                                MatchDetailObserver.TASK_GET_ACCEPT_ID,
                                exception);
                    }

                    @Override
                    public void onSuccess(OperateRecordArrayResp resp) {

                        try {
                            // A null response, a null result or an empty array throws here and is
                            // routed to onFail, so the cache stays unset.
                            mAcceptId = resp.getResult()[0].getId();

                            mObserver
                                    .onExecuteSuccess(
                                            MatchDetailObserver.TASK_GET_ACCEPT_ID,
                                            mAcceptId);
                        } catch (Exception e) {
                            onFail(e);
                        }
                    }

                });
    }

    /**
     * Hands the match to TeamMatchHelper and broadcasts it as ACTIVITY_INFO_CHANGED with
     * EVENT_TAG. A null match is ignored.
     */
    protected void onMatchChanged(TeamMatch match) {
        if (match == null)
            return;

        TeamMatchHelper.updateMatch(match);

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", match);
        bundle.putString("tag",EVENT_TAG);

        AppEventHub.getInstance().dispatch(
                new Event(PBEvent.ACTIVITY_INFO_CHANGED, bundle));
    }

    public void setAcceptId(String acceptId) {
        mAcceptId = acceptId;
    }

    /**
     * When needUpdateStats is false, the match is broadcast as changed and the BELONG bits stay as
     * they were. When it is true, the bits are recomputed from the user's team ids and nothing is
     * broadcast. A null team-id list leaves the bits unchanged.
     */
    public void setMatch(TeamMatch match, boolean needUpdateStats) {
        mMatch = match;

        if (!needUpdateStats) {
            onMatchChanged(match);
        } else if (match != null) {
            List<String> teamIds = TeamMatchHelper.getMyTeamIds();

            if (teamIds != null) {
                mUserState = DataUtils.enableFlag(mUserState, BELONG_HOME,
                        teamIds.contains(match.getHomeId()));
                mUserState = DataUtils.enableFlag(mUserState, BELONG_AWAY,
                        teamIds.contains(match.getAwayId()));
            }
        } else {
            mUserState = DataUtils.enableFlag(mUserState, BELONG_HOME, false);
            mUserState = DataUtils.enableFlag(mUserState, BELONG_AWAY, false);
        }
    }
}
