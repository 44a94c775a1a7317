/*
 * Runs keyword searches in four categories (players, teams, sites and competitions), each with its
 * own paging state. search dispatches on the type string. Each searcher builds a request
 * parameter, lets that type's PageRequestContext add paging data, signals the start, and then
 * calls either the social gateway or the main gateway. On success the context takes in the
 * response and is itself passed to the observer, so the view reads both the results and the paging
 * from it. Contexts are created on first use and kept in a map for the life of the model.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.competition.GetCompetitionParam;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.bean.others.SearchSiteParam;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.bean.social.SearchUserParam;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAllModel extends BaseViewModel<SearchAllObserver>{
	/**
	 * Keyed by the TYPE_ constants; each category has its own PageRequestContext, so paging one
	 * search does not disturb another.
	 */
	private HashMap<String, PageRequestContext> mContextMap = new HashMap<String, PageRequestContext>();
	
	/**
	 * These strings serve both as map keys and as the values that search accepts.
	 */
	public final static String TYPE_PLAYER = "player";
	public final static String TYPE_TEAM = "team";
	public final static String TYPE_SITE = "site";
	public final static String TYPE_COMPETITION = "competition";
	
	public SearchAllModel(SearchAllObserver observer) {
		super(observer);
	}
	
	/**
	 * Synchronized so that two threads asking for the same type share one context. The cast is
	 * unchecked, so T is whatever the caller expects. An unknown type returns null and nothing is
	 * cached, so the next call tries again.
	 */
	public synchronized <T extends PageRequestContext> T getRequestContext(String type) {
		T requestContext = (T)mContextMap.get(type);
		if (requestContext == null) {
			requestContext = (T)createRequestContext(type);
			if (requestContext != null) {
				mContextMap.put(type, requestContext);
			}
		}
		return requestContext;
	}
	
	/**
	 * Each known type gets a PageRequestContext built with its type name; any other string yields
	 * null.
	 */
	private PageRequestContext createRequestContext(String type) {
		if (type.equals(TYPE_PLAYER)) {
			return new PageRequestContext<>(type);
		} else if (type.equals(TYPE_TEAM)) {
			return new PageRequestContext<>(type);
		} else if (type.equals(TYPE_SITE)) {
			return new PageRequestContext<>(type);
		} else if (type.equals(TYPE_COMPETITION)) {
			return new PageRequestContext<>(type);
		}
		return null;
	}
	
	/**
	 * Unknown types are ignored, and no observer callback follows.
	 */
	public void search(String type, String keyword) {
		
		if (type.equals(TYPE_PLAYER)) {
			searchPlayer(keyword);
		} else if (type.equals(TYPE_TEAM)) {
			searchTeam(keyword);
		} else if (type.equals(TYPE_SITE)) {
			searchSite(keyword);
		} else if (type.equals(TYPE_COMPETITION)) {
			searchCompetition(keyword);
		}
	}
	
	public void searchPlayer(String keyword) {
		SearchUserParam param = new SearchUserParam();
		param.setKeyword(keyword);
		ArrayList<String> column = new ArrayList<String>();
		// Matches the keyword against the nickname column only.
		column.add("nick_name");
		param.setColumn(column);
		final PageRequestContext requestContext = getRequestContext(TYPE_PLAYER);
		// Paging data is merged into the parameter before the request, so the same context tracks
		// which page comes next.
		requestContext.handleParam(param);
		// Signalled before the network call so the view can show progress; each search path does
		// this with its own task id.
		mObserver.onStartExecuting(SearchAllObserver.TASK_GET_PLAYERS);
		SocialHttpGate.getInstance().searchUser(param, new ICallback<UserArrayResp>() {
			@Override
			public void onSuccess(UserArrayResp resp) {
				// The context takes in the page before the observer sees it, and the context
				// itself is then passed on as the result.
				requestContext.handleResponse(resp);
				mObserver.onExecuteSuccess(SearchAllObserver.TASK_GET_PLAYERS, requestContext);
			}
			
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(SearchAllObserver.TASK_GET_PLAYERS, cause);
			}
		});
	}
	
	private void searchTeam(String keyword) {
		SearchTeamParam param = new SearchTeamParam();
		param.setName(keyword);
		param.setSort(SortType.ASC);
		final PageRequestContext requestContext = getRequestContext(TYPE_TEAM);
		requestContext.handleParam(param);
		mObserver.onStartExecuting(SearchAllObserver.TASK_GET_TEAMS);
		PBHttpGate.getInstance().searchTeam(param, new ICallback<TeamArrayResp>() {
			@Override
			public void onSuccess(TeamArrayResp resp) {
				requestContext.handleResponse(resp);
				mObserver.onExecuteSuccess(SearchAllObserver.TASK_GET_TEAMS, requestContext);
			}
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(SearchAllObserver.TASK_GET_TEAMS, cause);
			}
		});
	}
	
	private void searchSite(String keyword) {
		SearchSiteParam param = new SearchSiteParam();
		param.setName(keyword);
		param.setSort(SortType.ASC);
		final PageRequestContext requestContext = getRequestContext(TYPE_SITE);
		requestContext.handleParam(param);
		mObserver.onStartExecuting(SearchAllObserver.TASK_GET_SITES);
		PBHttpGate.getInstance().searchSite(param, new ICallback<SiteArrayResp>() {
			@Override
			public void onSuccess(SiteArrayResp resp) {
				requestContext.handleResponse(resp);
				mObserver.onExecuteSuccess(SearchAllObserver.TASK_GET_SITES, requestContext);
			}
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(SearchAllObserver.TASK_GET_SITES, cause);
			}
		});
	}
	
	private void searchCompetition(String keyword) {
		GetCompetitionParam param = new GetCompetitionParam();
		param.setName(keyword);
		param.setFill(false);
		final PageRequestContext requestContext = getRequestContext(TYPE_COMPETITION);
		requestContext.handleParam(param);
		mObserver.onStartExecuting(SearchAllObserver.TASK_GET_COMPETITIONS);
		// Competitions are searched through the latest-sessions endpoint, with the keyword as the
		// name filter.
		PBHttpGate.getInstance().getLastSessions(param, new ICallback<SessionArrayResp>() {
			@Override
			public void onSuccess(SessionArrayResp resp) {
				requestContext.handleResponse(resp);
				mObserver.onExecuteSuccess(SearchAllObserver.TASK_GET_COMPETITIONS, requestContext);
			}
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(SearchAllObserver.TASK_GET_COMPETITIONS, cause);
			}
		});
	}
}
