/*
 * Serves match history pages from the local MatchRecordAccess store and refreshes that store from
 * the server. initMatchInfo, moreMatchInfo and refreshMatchInfo run the same synchronous paged
 * query and differ only in the task id they report. syncHistoryMatchRemote fetches records through
 * PBHttpGate, starting from the id kept in shared preferences, and inserts them locally.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.data.DaoAccess.MatchRecordAccess;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.others.MatchRecordArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

import java.util.List;

public class MatchHistoryModel extends BaseViewModel<MatchHistoryModel.IObserver> {

	private MatchRecordAccess mData = MatchRecordAccess.getInstance();
	/**
	 * Cleared when a query returns an empty page and never set back. After that, every page call,
	 * refresh included, reports success with no data and runs no query.
	 */
	private boolean hasMore = true;
	private long mLastId;
	
	public MatchHistoryModel(IObserver observer) {
		super(observer);
	}

	@Override
	public void destroy() {
	}

	/**
	 * Reads the stored "last_id" on each call, with 0 when it is absent. Nothing in this class
	 * writes it.
	 */
	private long getLastId() {
		mLastId = PBSPHelper.getInstance().getLong("last_id", 0L);
		return mLastId;
	}

	private void getMatchInfo(int offset, int length, int taskId) {
		if (hasMore) {
			List<MatchRecord> res = mData.queryMatchs(offset, length);
			if (res.size() == 0) {
				hasMore = false;
			}
			mObserver.onExecuteSuccess(taskId, res);
		} else {
			mObserver.onExecuteSuccess(taskId);
		}
	}

	public void initMatchInfo(int offset, int length) {
		getMatchInfo(offset, length, IObserver.TASK_INIT);
	}

	public void moreMatchInfo(int offset, int length) {
		getMatchInfo(offset, length, IObserver.TASK_MORE);
	}

	public void refreshMatchInfo(int offset, int length) {
		getMatchInfo(offset, length, IObserver.TASK_REFRESH);
	}

	public interface IObserver extends ITaskObserver
	{
		int TASK_SYNC = 0;
		int TASK_INIT = 1;
		int TASK_MORE = 2;
		int TASK_REFRESH = 3;
	}

	public void syncHistoryMatchRemote(boolean self) {
		// Passes the stored id and Integer.MAX_VALUE to the gate along with the self flag.
		PBHttpGate.getInstance().getMatchRecords(self, getLastId(), Integer.MAX_VALUE, new ICallback<MatchRecordArrayResp>() {

			@Override
			public void onFail(Throwable exception) {
				mObserver.onExecuteFail(IObserver.TASK_SYNC, exception);
			}

			@Override
			public void onSuccess(MatchRecordArrayResp arrayResp) {
				// Records are stored only when the count is positive. The observer gets a success
				// with the raw response even when that response is null or empty.
				if (null != arrayResp && arrayResp.getCount()>0) {
					MatchRecord [] recodes= arrayResp.getResult();
					mData.insetMatchInfos(recodes);
				}
				mObserver.onExecuteSuccess(IObserver.TASK_SYNC, arrayResp);
			}
		});
	}
}
