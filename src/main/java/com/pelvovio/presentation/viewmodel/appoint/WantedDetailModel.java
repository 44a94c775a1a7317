/*
 * Runs two remote tasks for a detail screen: it sends an operation record and it fetches one
 * appointment by id, then reports each result to the observer. Each task first calls
 * onStartExecuting with its task id. Then, from the HTTP gate callback, it calls either
 * onExecuteFail or onExecuteSuccess with the same id.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.CommentModel;

public class WantedDetailModel extends CommentModel<WantedDetailObserver>{
	
	private int mType;

	public WantedDetailModel(WantedDetailObserver observer) {
		super(observer);
		// Starts at 4 until setType replaces it.
		mType = 4;
	}
	
	public void apply(AddOperateParam param){
		mObserver.onStartExecuting(WantedDetailObserver.TASK_APPLY);
		PBHttpGate.getInstance().addOperationRecord(param, new ICallback<OperateRecord>() {

			@Override
			public void onFail(Throwable e) {
				mObserver.onExecuteFail(WantedDetailObserver.TASK_APPLY, e);
			}

			@Override
			public void onSuccess(OperateRecord record) {
				mObserver.onExecuteSuccess(WantedDetailObserver.TASK_APPLY, record);
			}
		});
	}
	
	public void getAppoint(final long id){
		mObserver.onStartExecuting(WantedDetailObserver.TASK_GET_APPOINT);
		QueryAppointParam param = new QueryAppointParam();
		param.setId(id);
		PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {

			@Override
			public void onFail(Throwable e) {
				mObserver.onExecuteFail(WantedDetailObserver.TASK_GET_APPOINT, e);
			}

			@Override
			public void onSuccess(AppointListResp resp) {
				// A null response, a null result array and an empty result array all end in a null
				// appointment. Only the first element is used, so a result of three appointments
				// reports result[0].
				final Appointment[] result = resp == null ? null : resp.getResult();
				Appointment appoint = result != null && result.length > 0 ? result[0] : null;
				if(appoint == null){
					// Sends a missing appointment through the same onFail path. The observer then
					// sees TASK_GET_APPOINT fail with a NullPointerException naming the id,
					// instead of a success carrying null.
					onFail(new NullPointerException("Fail to query appoint by id: " + id));
				}else{
					mObserver.onExecuteSuccess(WantedDetailObserver.TASK_GET_APPOINT, appoint);
				}
			}
		});
	}
	
	public void setType(int type){
		mType = type;
	}
}
