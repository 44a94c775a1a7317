/*
 * Shows a paged, pull-to-refresh list of the competitions a team takes part in, fetched directly
 * through PBHttpGate instead of a view model, so getViewModel returns null. mRequestContext
 * carries the accumulated sessions and paging state between requests. onCreate and onLoadMore
 * request with the current context, while onRefresh resets it first. Each success merges the
 * response into the context and rebuilds the adapter from the whole list. Load-more is enabled
 * only while the context reports more pages, and tapping a row opens that competition's detail.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.GetTeamCompetitionParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class TeamCompetitionActivity extends ActionBarActivityBase implements XListView.IXListViewListener, ItemClickListener {

	private Team mTeam;
	private XListView mListView;
	private CompetitionAdapter mAdapter = new CompetitionAdapter();
	/**
	 * Shared by every request. Each param passes through handleParam before sending, and each
	 * response passes through handleResponse after arriving.
	 */
	private PageRequestContext<Session> mRequestContext = new PageRequestContext<Session>();
	
	/**
	 * Rebuilds the list from the context's full accumulated list, not just the newest page, so
	 * refresh and load-more share one path.
	 */
	private void updateCompetitions(){
		PageRequestContext<Session> context = mRequestContext;
		CompetitionAdapter adapter = mAdapter;
		adapter.removeAll();
		if(context.getCount() > 0){
			adapter.add(context.getList());
		}
		// Turns load-more on or off from the context's has-more flag after every response.
		mListView.setPullLoadEnableStrictly(context.isHasMore());
		adapter.notifyDataSetChanged();
		checkEmpty();
	}
	
	public void checkEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean bEmpty = mAdapter == null || mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, bEmpty);
			}
		});
	}
	
	@Override
	protected IViewModel getViewModel() {
		return null;
	}

	@Override
	public void handleItemClick(View view, int position, int id) {
		Session gameDetail = mAdapter.get(position);
		PBNavigator.getInstance().goCompetitionDetail(this, gameDetail);
	}

	@Override
	public void hideLoading(){
		super.hideLoading();
		stopListView();
	}
	
	protected void loadCompetitions(boolean bRefresh){
		if(bRefresh){
			// Resetting before the param is built makes a refresh start from a fresh context
			// instead of continuing the previous paging.
			mRequestContext.reset();
		}
		
		GetTeamCompetitionParam param = new GetTeamCompetitionParam();
		param.setTeamId(mTeam.getId());
		mRequestContext.handleParam(param);
		
		PBHttpGate.getInstance().getTeamCompetitions(param, new ICallback<SessionArrayResp>() {
			@Override
			public void onFail(Throwable throwable) {
				// The error is shown only when the list is empty. A failed refresh or load-more
				// with data already shown keeps the list and just stops the indicators.
				if(mAdapter.getCount() == 0){
					showError(throwable);
				}
				hideLoading();
				checkEmpty();
			}

			@Override
			public void onSuccess(SessionArrayResp t) {
				// The response is merged on the callback's thread before the UI runnable reads the
				// context.
				mRequestContext.handleResponse(t);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCompetitions();
					}
				});
				hideLoading();
			}
		});
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_competitions);
		setTitle(R.string.Title_TeamCompetition);
		mTeam = (Team) getIntent().getParcelableExtra("data");
		if(mTeam == null){
			showToast("缺少数据");
			finish();
			return;
		}
		mListView = (XListView) findViewById(R.id.ListView);
		mListView.setAdapter(mAdapter);
		// Load-more stays off until the first response says more pages exist.
		mListView.setPullLoadEnableStrictly(false);
		mListView.setXListViewListener(this);
		mAdapter.setItemClickListener(this);
		showLoading();
		loadCompetitions(false);
	}
	
	@Override
	public void onLoadMore() {
		loadCompetitions(false);
	}

	@Override
	public void onRefresh() {
		loadCompetitions(true);
	}
	
	public void stopListView(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		});
	}
}
