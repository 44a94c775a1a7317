/*
 * Loads a session's match schedules and caches the latest response for later reads through
 * getSchedules(). Both entry points go through one request method. That method lets a subclass
 * change the parameter, stores the response and then signals TASK_GET_SCHEDULES. Section loading
 * comes from the parent model.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.pelvovio.data.bean.competition.GetScheduleParam;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;

public class GetSchedulesModel<OBSERVER extends GetScheduleObserver> extends GetSectionModel<OBSERVER>{
	
	protected ScheduleArrayResp mSchedules;

	public GetSchedulesModel(OBSERVER observer) {
		super(observer);
	}
	
	// Hook for subclasses to adjust the request before it is sent
	protected void configScheduleRequestParam(GetScheduleParam param){
		
	}
	
	public ScheduleArrayResp getSchedules(){
		return mSchedules;
	}
	
	public void getSchedules(GetScheduleParam param){
		mObserver.onStartExecuting(GetScheduleObserver.TASK_GET_SCHEDULES);
		// Runs after onStartExecuting and before the send, so any subclass change reaches the
		// parameter that goes out.
		configScheduleRequestParam(param);
		PBHttpGate.getInstance().getSchedules(param, new ICallback<ScheduleArrayResp>() {
			
			@Override
			public void onSuccess(ScheduleArrayResp resp) {
				// Stored before the observer is told, so calling getSchedules() inside the
				// callback already sees it. A failure keeps the previous value.
				mSchedules = resp;
				mObserver.onExecuteSuccess(GetScheduleObserver.TASK_GET_SCHEDULES, resp);
			}
			
			@Override
			public void onFail(Throwable e) {
				mObserver.onExecuteFail(GetScheduleObserver.TASK_GET_SCHEDULES, e);
				
			}
		});
	}
	
	public void getSchedules(Session session){
		GetScheduleParam param = new GetScheduleParam();
		param.setSessionId(session.getId());
		// Caps the request at 1000 schedules for the session.
		param.setLimit(1000);
		getSchedules(param);
	}
}
