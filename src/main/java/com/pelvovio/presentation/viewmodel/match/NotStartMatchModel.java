/*
 * Drives actions on a match that has not started yet: loading the record, both teams and their
 * players, joining, leaving, editing, confirming times, cancelling, and accepting an invitation.
 * Most public methods make one request and report under a fixed task id. The home and away
 * variants reuse the same base helpers and differ only in that id. Accepting is a three-step chain
 * (verify the operation record, reply to the game, add a match record), and each step starts only
 * after the one before it succeeds.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;

import java.util.ArrayList;
import java.util.List;

public class NotStartMatchModel extends MatchViewModel {
    /**
     * Holds the same observer, typed as this class's IObserver; the base class keeps its own
     * reference to it.
     */
    private IObserver mObserver;

    public NotStartMatchModel(IObserver observer) {
        super(observer);
        mObserver = observer;
    }

    //region interface
    public interface IObserver extends MatchViewModel.MatchObserver {
        /**
         * Ids 0 to 10 are all distinct, so one observer can tell apart every request this model
         * makes.
         */
        int TASK_GET_MATCH_RECORD = 0;
        int TASK_GET_HOME_TEAM = 1;
        int TASK_GET_AWAY_TEAM = 2;
        int TASK_ENSURE_MATCH = 3;
        int TASK_GET_HOME_USERS_INFO = 4;
        int TASK_GET_AWAY_USERS_INFO = 5;
        int TASK_JOIN_MATCH = 6;
        int TASK_CANCEL_JOIN = 7;
        int TASK_CANCEL_MATCH = 8;
        int TASK_EDIT_MATCH = 9;
        int TASK_ACCEPT_MATCH = 10;
    }
    //endregion

    private void applyMatch(final String gameId, String invitationId, final String myId, final String teamId, final int task) {
        PBHttpGate.getInstance().replyGame(gameId, invitationId, "同意", new ICallback() {
            @Override
            public void onSuccess(Object data) {
                joinMatch(myId, gameId, teamId, task);
            }

            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(task, t);
            }
        });
    }

    private void joinMatch(final String myId, String gameId, final String teamId, final int task) {
        PBHttpGate.getInstance().addMatchRecord(myId, gameId, teamId, new ICallback<TeamMatchRecord>() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(task, t);
            }

            @Override
            public void onSuccess(TeamMatchRecord data) {
                // On success the observer gets the user id and team id rather than the created
                // record, so it can update the roster for that team.
                mObserver.onExecuteSuccess(task, myId, teamId);
            }
        });
    }

    //region get and set
    public void acceptMatch(final String invitationId, final String myId, final String gameId, final String teamId) {
        // Start of the accept chain. This step's failure and every later step report under
        // TASK_ACCEPT_MATCH, and the final success carries myId and teamId, just as a plain join
        // does.
        PBHttpGate.getInstance().verifyOperateRecord(invitationId, "同意", "同意", 2, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                applyMatch(gameId, invitationId, myId, teamId, IObserver.TASK_ACCEPT_MATCH);
            }

            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(IObserver.TASK_ACCEPT_MATCH, t);
            }
        });
    }

    public void cancelJoin(final String myId, String gameId, final String teamId) {
        // Deletes the user's record from the game. Success echoes myId and teamId so the observer
        // can drop that player from the right side.
        PBHttpGate.getInstance().deleteMatchRecord(myId, gameId, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                mObserver.onExecuteSuccess(IObserver.TASK_CANCEL_JOIN, myId, teamId);
            }

            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(IObserver.TASK_CANCEL_JOIN, t);
            }
        });
    }

    public void cancelMatch(final String gameId) {
        PBHttpGate.getInstance().cancelMatch(gameId, null, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                mObserver.onExecuteSuccess(IObserver.TASK_CANCEL_MATCH, data);
            }

            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(IObserver.TASK_CANCEL_MATCH, t);
            }
        });
    }

    public void editMatch(final CreateEditMatchParam editMatch) {
        PBHttpGate.getInstance().editMatch(editMatch, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                // Success hands back the submitted parameters, not the server data.
                mObserver.onExecuteSuccess(IObserver.TASK_EDIT_MATCH, editMatch);
            }

            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(IObserver.TASK_EDIT_MATCH, t);
            }
        });
    }

    public void ensureMatchTime(final long startTime, final long stopTime, String gameId) {
        PBHttpGate.getInstance().confirmGame(gameId, startTime, stopTime, new ICallback() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(IObserver.TASK_ENSURE_MATCH, t);
            }

            @Override
            public void onSuccess(Object data) {
                // Success carries the start and stop times that were sent, not values from the
                // response.
                mObserver.onExecuteSuccess(IObserver.TASK_ENSURE_MATCH, startTime, stopTime);
            }
        });
    }

    public void getAwayTeamDetail(String teamId) {
        getTeamDetail(teamId, IObserver.TASK_GET_AWAY_TEAM);
    }

    public void getAwayUserInfo(String userId) {
        List<String> ids = new ArrayList<>(1);
        ids.add(userId);
        getUsersInfo(IObserver.TASK_GET_AWAY_USERS_INFO, ids);
    }

    public void getAwayUserInfo(List<TeamMatchRecord> records) {
        // A null or empty list gives a success with no data instead of a request.
        getUsersInfoByRecord(IObserver.TASK_GET_AWAY_USERS_INFO, records);
    }

    public void getHomeTeamDetail(String teamId) {
        getTeamDetail(teamId, IObserver.TASK_GET_HOME_TEAM);
    }

    public void getHomeUserInfo(String userId) {
        List<String> ids = new ArrayList<>(1);
        ids.add(userId);
        getUsersInfo(IObserver.TASK_GET_HOME_USERS_INFO, ids);
    }

    public void getHomeUsersInfo(List<TeamMatchRecord> records) {
        getUsersInfoByRecord(IObserver.TASK_GET_HOME_USERS_INFO, records);
    }

    public void getMatchRecordDetail(String gameId) {
        getMatchRecordDetail(IObserver.TASK_GET_MATCH_RECORD, gameId);
    }

    public void joinMatch(String userId, String gameId, String teamId) {
        joinMatch(userId, gameId, teamId, IObserver.TASK_JOIN_MATCH);
    }
    //endregion
}
