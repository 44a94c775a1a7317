/*
 * Loads the teams whose ids are kept as a JSON string list under the preference key
 * "history_team". The list is parsed when the model is built, and its size becomes the paging
 * total. initHistoryTeam computes paging, then fetches the ids from the current offset up to that
 * total in one search request. An empty history reports success at once without any request.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.google.gson.reflect.TypeToken;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.PagingViewModel;
import com.torletor.utils.GsonUtil;

import java.util.List;

public class HistoryModel extends PagingViewModel<HistoryModel.IObserver> {
	
	public interface IObserver extends ITaskObserver {
		public static final int TASK_INIT_HISTORY 	= 0;
		public static final int TASK_MORE_HISTORY 	= 1;
	}
	
	/**
	 * Field initializers run before the constructor body, so the list exists when mTotal is set. A
	 * missing key falls back to "[]", giving an empty list.
	 */
	private List<String> mTeamIds = GsonUtil.fromJson(PBSPHelper.getInstance().getString("history_team", "[]"), 
            new TypeToken<List<String>>() { }.getType());
	
	public HistoryModel(IObserver observer) {
		super(observer);
		mTotal = mTeamIds.size();
	}
	
	private void getHistoryTeam(final int task) {
		SearchTeamParam param = new SearchTeamParam();
        // subList takes ids from mOffset (inclusive) to mTotal (exclusive). With five ids and
        // offset 0, all five are sent.
        param.setIds(mTeamIds.subList(mOffset, mTotal));
        PBHttpGate.getInstance().searchTeamById(param, new ICallback<TeamArrayResp>() {

			@Override
			public void onSuccess(TeamArrayResp data) {
				mObserver.onExecuteSuccess(task,data);
			}

			@Override
			public void onFail(Throwable error) {
				mObserver.onExecuteFail(task,error);
			}
        });
	}
	
    public void initHistoryTeam(){
    	if(mTeamIds.size() == 0) {
    		// Completes without data and makes no network call.
    		mObserver.onExecuteSuccess(IObserver.TASK_INIT_HISTORY);
    		return;
    	}
		computePaging();
		getHistoryTeam(IObserver.TASK_INIT_HISTORY);
	}
    
    public void clearHistoryTeam(){
    	  // Only the stored value is rewritten. A model built afterwards reads no ids.
    	  PBSPHelper.getInstance().putCommit("history_team", "[]");
    }
}
