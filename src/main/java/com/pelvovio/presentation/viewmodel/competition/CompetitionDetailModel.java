/*
 * Loads a single competition session by id, and also pages of session history, both through the
 * same getSessions call. Each request is wrapped in onStartRequest and onEndRequest and reported
 * to the observer under its own task id. onEndRequest runs before the observer is told, on both
 * success and failure.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.pelvovio.data.bean.competition.GetSessionParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;

public class CompetitionDetailModel extends BaseViewModel<CompetitionDetailObserver> {

	public CompetitionDetailModel(CompetitionDetailObserver observer) {
		super(observer);
	}
	
	public void getSession(long sessionID){
		onStartRequest();
		GetSessionParam param = new GetSessionParam();
		param.setSessionId(sessionID);
		// Asks for one session only, since the result is reduced to its first element anyway.
		param.setLimit(1);
		mObserver.onStartExecuting(CompetitionDetailObserver.TASK_GET_SESSION);
		PBHttpGate.getInstance().getSessions(param, new ICallback<SessionArrayResp>() {

			@Override
			public void onSuccess(SessionArrayResp resp) {
				onEndRequest();
				final Session[] results = resp != null ? 
						resp.getCount() > 0 ? resp.getResult() : null : null;
				final Session session = results != null ? results[0] : null;
				mObserver.onExecuteSuccess(CompetitionDetailObserver.TASK_GET_SESSION, session);
			}

			@Override
			public void onFail(Throwable e) {
				onEndRequest();
				mObserver.onExecuteFail(CompetitionDetailObserver.TASK_GET_SESSION, e);
			}
		});
	}
	
	public void getHistory(GetSessionParam param){
		onStartRequest();
		mObserver.onStartExecuting(CompetitionDetailObserver.TASK_GET_HISTORY);
		PBHttpGate.getInstance().getSessions(param, new ICallback<SessionArrayResp>() {
			
			@Override
			public void onSuccess(SessionArrayResp resp) {
				onEndRequest();
				// Passes the raw response on and leaves paging and empty checks to the observer.
				mObserver.onExecuteSuccess(CompetitionDetailObserver.TASK_GET_HISTORY, resp);
			}
			
			@Override
			public void onFail(Throwable e) {
				onEndRequest();
				mObserver.onExecuteFail(CompetitionDetailObserver.TASK_GET_HISTORY, e);
				
			}
		});
	}
}
