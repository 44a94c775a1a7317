/*
 * Adds match-detail requests to MatchViewModel, each reported under its own task code. It covers
 * home and away team details through the inherited getTeamDetail, confirming a score, applying to
 * confirm a score, a match record's details and a team's game history. It keeps its own reference
 * to the observer typed as this IObserver, because it calls the observer directly. It also serves
 * as a Comparator that orders match records by their maximum surging run.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;

import java.util.Comparator;

public class MatchDetailFragmentModel extends MatchViewModel implements Comparator<TeamMatchRecord> {

    public interface IObserver extends MatchObserver {
        int TASK_GET_HOME_TEAM = 0;
        int TASK_GET_AWAY_TEAM = 1;
        int TASK_CONFIRM_SCORE = 2;
        int TASK_APPLY_CONFIRM_SCORE = 3;
        int TASK_GET_MATCH_RECORD = 4;
        int TASK_GET_MATCH_HISTORY = 5;
    }

    /**
     * The same object handed to super, kept here with the narrower type.
     */
    private IObserver mObserver;

    public MatchDetailFragmentModel(IObserver observer) {
        super(observer);
        mObserver = observer;
    }

    public void getAwayTeamDetail(String id) {
        getTeamDetail(id, IObserver.TASK_GET_AWAY_TEAM);
    }

    public void getHomeTeamDetail(String id) {
        getTeamDetail(id, IObserver.TASK_GET_HOME_TEAM);
    }

    public void confirmScore(String matchId) {
        PBHttpGate.getInstance().confirmScore(matchId, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                // Success is reported without a payload, and the response body is not passed on.
                mObserver.onExecuteSuccess(IObserver.TASK_CONFIRM_SCORE);
            }

            @Override
            public void onFail(Throwable error) {
                mObserver.onExecuteFail(IObserver.TASK_CONFIRM_SCORE, error);
            }
        });
    }

    public void applyConfirmScore(String matchId, final String teamId, final String score) {
        // The gate takes the score before the team id, the reverse of this method's parameter
        // order.
        PBHttpGate.getInstance().applyConfirmScore(matchId, score, teamId, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                // Returns the submitted score string rather than the response, so the observer
                // knows what was sent.
                mObserver.onExecuteSuccess(IObserver.TASK_APPLY_CONFIRM_SCORE, score);
            }

            @Override
            public void onFail(Throwable error) {
                mObserver.onExecuteFail(IObserver.TASK_APPLY_CONFIRM_SCORE, error);
            }
        });
    }

    public void getMatchRecordDetail(String id) {
        // Delegates to the inherited overload, which takes the task code first.
        getMatchRecordDetail(IObserver.TASK_GET_MATCH_RECORD, id);
    }

    public void getMatchHistory(String teamId, String origin) {
    	PBHttpGate.getInstance().gameHistory(teamId, origin, new ICallback<TeamMatchArrayResp>(){

			@Override
			public void onSuccess(TeamMatchArrayResp data) {
				mObserver.onExecuteSuccess(IObserver.TASK_GET_MATCH_HISTORY, data);
			}

			@Override
			public void onFail(Throwable error) {
				mObserver.onExecuteFail(IObserver.TASK_GET_MATCH_HISTORY, error);
			}
    		
    	});
    }

    @Override
    public int compare(TeamMatchRecord record1, TeamMatchRecord record2) {
        // Ascending order: a record with 3 sorts before one with 7, because 3 - 7 is negative.
        return record1.getMaxSurgingRun() - record2.getMaxSurgingRun();
    }
}
