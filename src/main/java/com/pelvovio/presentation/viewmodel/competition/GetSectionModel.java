/*
 * Loads a session's section data and keeps the latest response, which setSection can also supply
 * directly. The request is wrapped in onStartRequest and onEndRequest. On success it stores the
 * response and then reports TASK_GET_SECTION, and on failure the stored sections stay as they
 * were.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.pelvovio.data.bean.competition.GetSectionParam;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;

public class GetSectionModel<OBSERVER extends GetSectionObserver> extends BaseViewModel<OBSERVER> {

	protected SectionArrayResp mSection;
	
	public GetSectionModel(OBSERVER observer) {
		super(observer);
	}
	
	public SectionArrayResp getSection(){
		return mSection;
	}
	
	public void getSection(GetSectionParam param){
		onStartRequest();
		mObserver.onStartExecuting(GetSectionObserver.TASK_GET_SECTION);
		PBHttpGate.getInstance().getSection(param, new ICallback<SectionArrayResp>() {
			
			@Override
			public void onSuccess(SectionArrayResp resp) {
				onEndRequest();
				// Cached before the observer is told, so observers can read getSection() inside
				// the callback.
				mSection = resp;
				mObserver.onExecuteSuccess(GetSectionObserver.TASK_GET_SECTION, resp);
			}
			
			@Override
			public void onFail(Throwable e) {
				onEndRequest();
				mObserver.onExecuteFail(GetSectionObserver.TASK_GET_SECTION, e);
			}
		});
	}
	
	public void getSection(Session session, boolean full){
		GetSectionParam param = new GetSectionParam();
		param.setSessionId(session.getId());
		// Passes full through unchanged as the full-tree flag of the request.
		param.setFullTree(full);
		getSection(param);
	}
	
	public GetSectionModel setSection(SectionArrayResp sections){
		mSection = sections;
		// Returns this so calls can be chained, though the declared return type is the raw
		// GetSectionModel.
		return this;
	}

}
