/*
 * Loads pages of recent sessions and keeps the paging state in a PageRequestContext that lives as
 * long as the model. Each call gives the parameter to the context before sending, then gives it
 * the response on success. Both outcomes hand that context to the observer, and on failure it is
 * wrapped with the error in an ExtraThrowable.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.pelvovio.data.bean.competition.GetCompetitionParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

public class CompetitionModel extends BaseViewModel<CompetitionObserver>{
	
	private PageRequestContext<Session> mCompetitionContext;

	public CompetitionModel(CompetitionObserver observer) {
		super(observer);
		mCompetitionContext = new PageRequestContext<Session>();
	}
	
	public PageRequestContext<Session> getCompetitionContext(){
		return mCompetitionContext;
	}
	
	public void getCompetitions(GetCompetitionParam param){
		mObserver.onStartExecuting(CompetitionObserver.TASK_GET_COMPETITIONS);
		// Must come before the request, so the context already holds this parameter when
		// handleResponse runs in the callback.
		mCompetitionContext.handleParam(param);
		PBHttpGate.getInstance().getLastSessions(param, new ICallback<SessionArrayResp>() {
			
			@Override
			public void onSuccess(SessionArrayResp resp) {
				mCompetitionContext.handleResponse(resp);
				mObserver.onExecuteSuccess(CompetitionObserver.TASK_GET_COMPETITIONS, mCompetitionContext);
			}
			
			@Override
			public void onFail(Throwable e) {
				mObserver.onExecuteFail(CompetitionObserver.TASK_GET_COMPETITIONS,
						new ExtraThrowable(e, mCompetitionContext));
			}
		});
	}

}
