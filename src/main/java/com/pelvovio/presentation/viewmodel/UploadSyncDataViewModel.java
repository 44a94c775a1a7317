/*
 * Uploads one recorded match to the main gateway. uploadData sends the serialised match data with
 * its id and result, then passes the MatchRecord returned by the server to the observer under
 * TASK_UPLOAD.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.DaoAccess.MatchRecordAccess;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

public class UploadSyncDataViewModel implements IViewModel {
	private UploadSyncDataObserver mObserver;
	private MatchRecordAccess matchInfoData;

	public UploadSyncDataViewModel(UploadSyncDataObserver observer) {
		mObserver = observer;

	}

	public void getMatchInfoLength() {

	}

	public void getNewMatchInfo() {

	}
	
	public void getData(){
		
	}
	
	public void uploadData(String matchData,long id,String result){
		// A failure passes the gateway's Throwable through unchanged under the same task id.
		PBHttpGate.getInstance().uploadMatchData(matchData, id, result, new ICallback<MatchRecord>() {
			
			@Override
			public void onSuccess(MatchRecord resp) {
				mObserver.onExecuteSuccess(UploadSyncDataObserver.TASK_UPLOAD, resp);
			}
			
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(UploadSyncDataObserver.TASK_UPLOAD, cause);
			}
		});
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void destroy() {

	}
	public interface UploadSyncDataObserver extends ITaskObserver {
		int TASK_UPLOAD = 565;
		int TASK_GET_DATA = 566;
	}
}
