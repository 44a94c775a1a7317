/*
 * Fetches the player rankings for a session, sorted descending, and groups them by list type in a
 * map that the view reads one type at a time. getPlayer marks the request start and end through
 * the base model. On success it rebuilds the map and then signals TASK_GET_PLAYER, and a failure
 * leaves the previous map as it was. getRank locks the same map as the rebuild.
 */
package com.pelvovio.presentation.viewmodel.competition;

import com.pelvovio.data.bean.competition.GetCompPlayerRankParam;
import com.pelvovio.data.bean.competition.PlayerRank;
import com.pelvovio.data.bean.competition.PlayerRankArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CompPlayerRankModel extends GetSectionModel<CompPlayerRankObserver>{
	
	/**
	 * Keyed by each rank's list type, and each list keeps the order in which the ranks arrived.
	 */
	private HashMap<String, List<PlayerRank>> mRankMap = new HashMap<String, List<PlayerRank>>();

	public CompPlayerRankModel(CompPlayerRankObserver observer) {
		super(observer);
	}
	
	// Groups the ranks by their list type, replacing any previous content
	private void handleRankResp(PlayerRankArrayResp resp){
		// A null or zero-count response skips the clear, so the earlier groups stay visible.
		if(resp != null && resp.getCount() > 0){
			final HashMap<String, List<PlayerRank>> rankMap = mRankMap;
			synchronized(rankMap){
				rankMap.clear();
				final PlayerRank[] ranks = resp.getResult();
				for(PlayerRank rank : ranks){
					String key = rank.getListType();
					List<PlayerRank> list = rankMap.get(key);
					if(list == null){
						list = new ArrayList<PlayerRank>();
						rankMap.put(key, list);
					}
					list.add(rank);
				}
			}
		}
	}
	
	public void getPlayer(Session session){
		onStartRequest();
		mObserver.onStartExecuting(CompPlayerRankObserver.TASK_GET_PLAYER);
		GetCompPlayerRankParam param = new GetCompPlayerRankParam();
		param.setSessionId(session.getId());
		param.setSort(SortType.DESC);
		PBHttpGate.getInstance().getPlayerRanks(param, new ICallback<PlayerRankArrayResp>() {
			
			@Override
			public void onSuccess(PlayerRankArrayResp resp) {
				onEndRequest();
				handleRankResp(resp);
				// Success carries no payload, so observers read the groups through getRankTypes
				// and getRank.
				mObserver.onExecuteSuccess(CompPlayerRankObserver.TASK_GET_PLAYER);
			}
			
			@Override
			public void onFail(Throwable e) {
				onEndRequest();
				mObserver.onExecuteFail(CompPlayerRankObserver.TASK_GET_PLAYER, e);
			}
		});
	}
	
	public Set<String> getRankTypes(){
		// Returns the map's live key view without taking the lock that guards the rebuild.
		return mRankMap.keySet();
	}
	
	public List<PlayerRank> getRank(String type){
		List<PlayerRank> rank;
		final HashMap<String, List<PlayerRank>> rankMap = mRankMap;
		synchronized(rankMap){
			rank = rankMap.get(type);
			if(rank == null){
				// An unknown type yields an immutable empty list rather than null.
				rank = Collections.emptyList();
			}
		}
		return rank;
	}
	
	public boolean hasRanks(){
		return mRankMap.size() > 0;
	}
}
