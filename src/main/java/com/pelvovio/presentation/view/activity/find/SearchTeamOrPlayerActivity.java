/*
 * Shows paged recommendations of teams or players near the current position, chosen by the "type"
 * extra. onCreate reads the type, builds the list, adapter and title in initView, then starts
 * paging in initViewModel. Each load sends a SearchRecommendParam with location, offset and a
 * "team" or "user" type. onExecuteSuccess feeds pages into the adapter through updateAdapter.
 * Pull-to-refresh resets the offset and sets mRefreshed so the next page replaces the list instead
 * of being appended. The action bar opens a scanner, and the search bar opens the keyword search
 * for the current type.
 */
package com.pelvovio.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.SearchRecommendParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.scan.ScannerActivity;
import com.pelvovio.presentation.view.adapter.find.SearchPlayerAdapter;
import com.pelvovio.presentation.view.adapter.find.SearchTeamAdapter;
import com.pelvovio.presentation.viewmodel.find.NearViewModel;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.activity.chat.UserSearchActivity;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.ShowPagingListHelper;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class SearchTeamOrPlayerActivity extends ActionBarActivity implements NearViewModel.NearTeamObserver, ItemClickListener, XListView.IXListViewListener{
	private static final String KEY_TYPE = "type";
	public static final int SEARCH_TEAM = 1;
	public static final int SEARCH_PLAYER = 2;
	
	/**
	 * Set by onRefresh and cleared by the next updateAdapter, which then empties the adapter
	 * before adding the new page.
	 */
	private boolean mRefreshed = false;
	private XListView mListView;
	private LinearLayout mSearchLL;
	private TextView mRecommendTV;
	
	/**
	 * Holds a SearchTeamAdapter or a SearchPlayerAdapter depending on mType, so item casts in
	 * handleItemClick rely on that pairing.
	 */
	private AbstractAdapter mAdapter;
	private NearViewModel mViewModel;
	private ShowPagingListHelper mPagingHelper;
	private int mType;

	/**
	 * An adapter that is absent or has no items counts as empty. In that case load-more is
	 * switched off and the empty panel is shown.
	 */
	private void checkEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isEmpty = true;
				if (mAdapter != null && mAdapter.getCount() != 0) {
					isEmpty = false;
				}
				mListView.setPullLoadEnableStrictly(!isEmpty);
				showView(R.id.EmptyPanel, isEmpty);
			}
		});
	}
	
	private void initView() {
		mListView = (XListView) findViewById(R.id.team_list);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a non-empty page arrives and checkEmpty or the paging helper
		// enables it.
		mListView.setPullLoadEnableStrictly(false);
		mSearchLL = (LinearLayout) findViewById(R.id.search_ll);
		mRecommendTV = (TextView) findViewById(R.id.recommend_list_tv);
		
		mSearchLL.setOnClickListener(this);
		
		EmptyPanel emptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
		if (emptyPanel != null) {
			// The empty-panel tip is chosen by type: team mode gets the team text and every other
			// type gets the player text.
			String emptyTips = mType == SEARCH_TEAM ? "暂无推荐球队" : "暂无推荐球友";
			emptyPanel.setEmptyTips(emptyTips);
		}
		
		switch (mType) {
		case SEARCH_TEAM:
			mAdapter = new SearchTeamAdapter();
			mAdapter.setItemClickListener(this);
			mListView.setAdapter(mAdapter);
			break;
		case SEARCH_PLAYER:
			mAdapter = new SearchPlayerAdapter();
			mAdapter.setItemClickListener(this);
			mListView.setAdapter(mAdapter);
			break;
		}
		
		switch (mType) {
		case SEARCH_TEAM:
			setTitleText(getString(R.string.search_team_title));
			break;
		case SEARCH_PLAYER:
			setTitleText(getString(R.string.search_player_title));
			// Only player mode relabels the recommendation header, and team mode keeps the
			// layout's text.
			mRecommendTV.setText(getString(R.string.search_player_recommend));
			break;
		}
	}

	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, SearchTeamOrPlayerActivity.class);
		intent.putExtra(KEY_TYPE, type);
		context.startActivity(intent);
	}
	
	private void stopRefreshView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Runs on the UI thread. After a refresh the old items are removed first. A null list still
	 * notifies the adapter and re-checks emptiness.
	 */
	private void updateAdapter(final List list) {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				AbstractAdapter adapter = mAdapter;
				if (mRefreshed) {
					mRefreshed = false;
					adapter.removeAll();
				}
				if (list != null) {
					adapter.add(list);
				}
				adapter.notifyDataSetChanged();
				showView(R.id.EmptyPanel, adapter.getCount() == 0);
			}
		});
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
		switch (mType) {
		case SEARCH_TEAM:
			Team team = (Team) mAdapter.get(position);
			PBNavigator.getInstance().goTeamDetail(this, team);
			break;
		case SEARCH_PLAYER:
			User user = (User) mAdapter.get(position);
			SocialNavigator.getInstance().goUserHome(this, user.getId());
			break;
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		showLeftImage();
		// The right image is the scanner icon, handled by rightImageClick.
		setRightImageSrc(R.drawable.sl_bg_scanner);
		showRightImage();
	}

	@Override
	protected void initViewModel() {
		if (mViewModel == null) {
			mViewModel = new NearViewModel(this, mType);
		}
		mPagingHelper = new ShowPagingListHelper();
		mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {
			@Override
			public void refresh() {}
			@Override
			public void load() {
				SearchRecommendParam param = new SearchRecommendParam();
				// The position here comes from DataUtils.getLongLat() with no arguments.
				param.setLongLat(DataUtils.getLongLat());
				// The offset is the helper's item count, which onRefresh resets to 0 to fetch the
				// first page again.
				param.setOffset(mPagingHelper.getmCount());
				switch (mType) {
				case SEARCH_TEAM:
					param.setType("team");
					break;
				case SEARCH_PLAYER:
					param.setType("user");
					break;
				}
				
				mViewModel.getRecommendInfo(param);
			}
			@Override
			public void init() {}
		});
		mPagingHelper.initXListView(mListView, this);
		mPagingHelper.secondLoad();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.search_ll) {
			switch (mType) {
			case SEARCH_TEAM:
				// Team mode opens the keyword team search with argument 1, and player mode opens
				// the user search.
				DimSearchTeamActivity.startActivity(this, 1);
				break;
			case SEARCH_PLAYER:
				UserSearchActivity.startActivity(this);
				break;
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_search_team);

		// A missing extra defaults to SEARCH_TEAM. initView needs mType to pick the adapter and
		// title, so this read must come first.
		mType = getIntent().getIntExtra(KEY_TYPE, SEARCH_TEAM);
		initView();
		initViewModel();
	}

	@Override
	public void onExecuteFail(int task, Throwable error) {
		hideLoading();
		showError(error);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPagingHelper.loadError(mListView);
				// Re-checks emptiness after a failure so the empty panel reflects what is still
				// listed.
				checkEmpty();
			}
		});
	}

	@Override
	public void onExecuteSuccess(final int task, final Object... params) {
		hideLoading();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both nearby task ids are handled alike. The paging state is updated from params
				// 1 and 2, then the list from params 0. An empty result only re-checks emptiness.
				switch (task) {
				case TASK_NEAR_TEAM:
				case TASK_NEAR_USER:
					if (params.length > 0) {
						mPagingHelper.isCanLoad((Integer)params[1], (Integer)params[2], mListView);
						updateAdapter((List)params[0]);
					}else {
						checkEmpty();
					}
					break;
				}
				// The refresh and load-more indicators are stopped after every result, including
				// unhandled task ids.
				stopRefreshView();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// If paging is not set up yet, the spinners are simply stopped so the list is not left
		// loading.
		if (mPagingHelper != null) {
			mPagingHelper.secondLoad();
		} else {
			stopRefreshView();
		}
	}

	@Override
	public void onRefresh() {
		// Flagged before loading so the page that arrives replaces the current items.
		mRefreshed = true;
		if (mPagingHelper != null) {
			// Resetting the count makes load() request offset 0.
			mPagingHelper.setmCount(0);
			mPagingHelper.secondLoad();
		} else {
			stopRefreshView();
		}
	}

	@Override
	public void onStartExecuting(int task) {

	}

	@Override
	public void rightImageClick(ImageView rightImageView) {
		super.rightImageClick(rightImageView);
		startActivity(new Intent(this, ScannerActivity.class));
	}

}
