/*
 * Shows a paged ranking of teams, queried by the "count" keyword in descending order through
 * FindViewModel. initView builds the adapter over mTeamInfoList, and initViewModel sets up the
 * paging helper and fires the first load. Each successful page is appended to mTeamInfoList before
 * the adapter is notified. Taps open the tapped team's detail page.
 */
package com.pelvovio.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.HttpKeys;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.find.TeamRankingListAdapter;
import com.pelvovio.presentation.viewmodel.find.FindViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ShowPagingListHelper;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class TeamRankingListActivity extends ActionBarActivity implements FindViewModel.FindObserver,
		XListView.IXListViewListener, ItemClickListener {

	private FindViewModel mViewModel;
	private ShowPagingListHelper mPagingHelper;
	private TeamRankingListAdapter mAdapter;
	/**
	 * Handed to the adapter in initView and appended to on each page. Tap positions are looked up
	 * in this list.
	 */
	private List<Team> mTeamInfoList;
	private XListView mRankLV;

	private void initView() {
		mRankLV = (XListView) findViewById(R.id.rank_lv);
		this.mAdapter = new TeamRankingListAdapter();
		mAdapter.setItemClickListener(this);
		this.mTeamInfoList = new ArrayList<Team>();
		this.mAdapter.setData(this.mTeamInfoList);
		mRankLV.setAdapter(this.mAdapter);
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, TeamRankingListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public Context getViewContext() {
		return this;
	}

	@Override
	protected IViewModel getViewModel() {
		return this.mViewModel;
	}

	@Override
	public void handleItemClick(View root, int position, int action) {
		// The team is read from mTeamInfoList rather than the adapter, so it relies on the adapter
		// showing this list in the same order.
		Team current = mTeamInfoList.get(position);
		PBNavigator.getInstance().goTeamDetail(TeamRankingListActivity.this, current);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setTitleText(getString(R.string.team_rank_list_title));
		showLeftImage();
	}

	@Override
	protected void initViewModel() {
		if (this.mViewModel == null) {
			this.mViewModel = new FindViewModel(this);
		}
		mPagingHelper = new ShowPagingListHelper();
		mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {

			@Override
			public void refresh() {

			}

			@Override
			public void load() {

				SearchTeamParam mSearchByKeywordParam = new SearchTeamParam();
				// The "count" keyword and the descending sort together request the ranking order.
				mSearchByKeywordParam.setKeyword("count");
				mSearchByKeywordParam.setSort(HttpKeys.SORT_DESC);
				// The offset is the helper's item count, so each load fetches the page after those
				// already shown.
				mSearchByKeywordParam.setOffset(mPagingHelper.getmCount());

				TeamRankingListActivity.this.mViewModel.getTeamsByKeyword(mSearchByKeywordParam);

			}

			@Override
			public void init() {

			}
		});
		mPagingHelper.initXListView(this.mRankLV, this);
		// The loading indicator is hidden again in both onExecuteSuccess and onExecuteFail.
		showLoading();
		mPagingHelper.secondLoad();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_team_rank);

		// The list view and adapter must exist before the paging helper is attached to the list.
		initView();
		initViewModel();
	}

	@Override
	public void onExecuteFail(int task, Throwable error) {
		hideLoading();
		mPagingHelper.loadError(mRankLV);
		showError(error);
	}

	@Override
	public void onExecuteSuccess(int task, Object... params) {
		hideLoading();
		if (params.length > 0) {
			mPagingHelper.isCanLoad((Integer) params[1], (Integer) params[2], mRankLV);
			// Pages are only appended. onRefresh does nothing, so the list is never cleared while
			// the screen is open.
			mTeamInfoList.addAll((List<Team>) params[0]);
			mAdapter.notifyDataSetChanged();
		} else {
			// An empty result only shows a toast, and items already listed stay.
			showToast("暂无球队排行榜");
		}

	}

	@Override
	public void onLoadMore() {
		mPagingHelper.secondLoad();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onStartExecuting(int task) {

	}

}
