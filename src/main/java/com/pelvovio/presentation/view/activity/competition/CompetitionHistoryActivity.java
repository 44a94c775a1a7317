/*
 * Lists the sessions of one league page by page and opens the detail screen for a tapped session.
 * The "id" extra is sent as the league id, and without a positive value the screen closes.
 * PageRequestContext holds the paging state: handleParam writes it into each request, and
 * handleResponse merges each reply, after which the adapter is rebuilt from the context's list.
 * Pull-to-refresh resets the context and loads again, load-more asks for the next page, and
 * pull-load stays enabled only while the context reports more.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.GetSessionParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class CompetitionHistoryActivity extends ActionBarActivityBase implements ItemClickListener, XListView.IXListViewListener {
	private CompetitionAdapter mAdapter;
	private XListView mListView;

	/**
	 * Owns the paging position and the accumulated sessions; only a refresh calls reset on it.
	 */
	private PageRequestContext<Session> mRequestContext = new PageRequestContext<>();
	private long mCompetitionId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_competition_history);
		setTitle(R.string.Title_CompetitionHistory);

		Intent intent = getIntent();
		mCompetitionId = intent.getLongExtra("id", 0);
		if (mCompetitionId <= 0) {
			showToast("缺少数据");
			finish();
			return;
		}

		mListView = (XListView) findViewById(R.id.ListView);
		mListView.setPullLoadEnableStrictly(false);
		mListView.setXListViewListener(this);

		mAdapter = new CompetitionAdapter().setUseBrief(true);
		mListView.setAdapter(mAdapter);

		loadCompetitions(false);
	}

	/**
	 * There is no view model; requests go straight through PBHttpGate, and this activity handles
	 * their callbacks itself.
	 */
	@Override
	protected IViewModel getViewModel() {
		return null;
	}

	@Override
	public void handleItemClick(View view, int position, int viewType) {
		Session session = mAdapter.get(position);
		PBNavigator.getInstance().goCompetitionDetail(this, session);
	}

	public void loadCompetitions(boolean refresh) {
		// Both onFail and onSuccess hide the overlay and stop the list animations, so every
		// request ends in the same idle state.
		showLoading();

		if (refresh) {
			mRequestContext.reset();
		}

		GetSessionParam param = new GetSessionParam();
		param.setLeagueId(mCompetitionId);
		mRequestContext.handleParam(param);

		PBHttpGate.getInstance().getSessions(param, new ICallback<SessionArrayResp>() {
			@Override
			public void onFail(Throwable t) {
				showError(t);
				checkEmpty();
				hideLoading();
				stopListView();
			}

			@Override
			public void onSuccess(SessionArrayResp result) {
				// The loading and list animations are stopped before the response is merged.
				hideLoading();
				stopListView();

				// The response is merged on the callback's thread, and only the adapter update is
				// posted to the UI thread.
				mRequestContext.handleResponse(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCompetitions();
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		loadCompetitions(true);
	}

	private void updateCompetitions() {
		// The adapter is cleared and refilled with the context's whole list rather than appended
		// to, so after a reset it shows only what the context now holds.
		mAdapter.removeAll();

		if (mRequestContext.getCount() > 0) {
			mAdapter.add(mRequestContext.getList());
		}
		mAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnableStrictly(mRequestContext.isHasMore());

		checkEmpty();
	}

	public void stopListView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		});
	}

	public void checkEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The empty panel shows whenever the adapter has no rows, including after a failed
				// first load.
				boolean show = mAdapter == null || mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, show);
			}
		});
	}

	@Override
	public void onLoadMore() {
		loadCompetitions(false);
	}
}
