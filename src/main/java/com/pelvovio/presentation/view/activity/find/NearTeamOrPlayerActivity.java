/*
 * Shows a paged list of teams or players near the device's last known location. onCreate reads the
 * "near_type" extra, sets the title and list view, then builds a NearViewModel and a
 * ShowPagingListHelper whose load callback requests the next page. Results come back through
 * onExecuteSuccess or onExecuteFail. Scrolling to the end triggers the next load through
 * onLoadMore, while pull-to-refresh does nothing. Taps open team detail or the user's home page.
 */
package com.pelvovio.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.find.SearchPlayerAdapter;
import com.pelvovio.presentation.view.adapter.find.SearchTeamAdapter;
import com.pelvovio.presentation.viewmodel.find.NearViewModel;
import com.torletor.data.bean.http.param.BasePageParam;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.ShowPagingListHelper;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class NearTeamOrPlayerActivity extends ActionBarActivity implements NearViewModel.NearTeamObserver, XListView.IXListViewListener, ItemClickListener{
	/**
	 * Selects between teams (1) and players (any other value). It is read from the intent in
	 * onCreate and passed to NearViewModel, so it must be set before initViewModel runs.
	 */
	private int mType;
	private XListView mNearTeamsLV;
	private SearchTeamAdapter mTeamAdapter;
	private SearchPlayerAdapter mPlayerAdapter;
	private NearViewModel mViewModel;
	private ShowPagingListHelper mPagingHelper;

	private void initView() {
		mNearTeamsLV = (XListView) findViewById(R.id.near_lv);
	}

	/**
	 * Callers pass 1 for nearby teams and any other value for nearby players; the value travels as
	 * the "near_type" extra.
	 */
	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, NearTeamOrPlayerActivity.class);
		intent.putExtra("near_type", type);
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
		// The adapter used here must match mType, because only the adapter for the current type is
		// ever created in onExecuteSuccess.
		if (1 == mType) {
			Team current = mTeamAdapter.get(position);
			PBNavigator.getInstance().goTeamDetail(NearTeamOrPlayerActivity.this, current);
		}else {
			SocialNavigator.getInstance().goUserHome(this, mPlayerAdapter.get(position).getId());
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		showLeftImage();
	}

	@Override
	protected void initViewModel() {
		// A view model that already exists is kept, but a fresh paging helper is built on every
		// call.
		if (this.mViewModel == null) {
			this.mViewModel = new NearViewModel(this, mType);
		}
		mPagingHelper = new ShowPagingListHelper();
		mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {

			@Override
			public void refresh() {

			}

			@Override
			public void load() {
				// Without a last known location there is nothing to search around, so the screen
				// shows a toast and closes instead of sending a request.
				DLocation location  = LocationService.getInstance().getLastLocation();
				String longLat = "";
				if (location != null) {
					longLat = DataUtils.getLongLat(location);
				} else {
					NearTeamOrPlayerActivity.this.showToast(getString(R.string.near_no_location));
					NearTeamOrPlayerActivity.this.finish();
					return;
				}
				BasePageParam param = new BasePageParam();
				// The offset comes from the helper's running item count, so each load asks for the
				// page after the items already counted.
				param.setOffset(mPagingHelper.getmCount());
				NearTeamOrPlayerActivity.this.mViewModel.getNearInfoIds(longLat, param);
			}

			@Override
			public void init() {

			}
		});
		// initXListView needs mNearTeamsLV, so initView must run before this method.
		mPagingHelper.initXListView(this.mNearTeamsLV, this);
		// Fires the first load right away, which runs load() above.
		mPagingHelper.secondLoad();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_near_team);

		// A missing extra defaults to 1, so the screen opens in team mode.
		mType = getIntent().getIntExtra("near_type", 1);
		if (1 == mType) {
			setTitleText(getString(R.string.near_team_title));
		}else {
			setTitleText(getString(R.string.near_member_title));
		}
		// The list view must be found before initViewModel hands it to the paging helper.
		initView();
		initViewModel();
	}

	@Override
	public void onExecuteFail(int task, Throwable error) {
		hideLoading();
		showError(error);
		// Posted to the UI thread because the error callback may arrive on a worker thread and
		// loadError touches the list view.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPagingHelper.loadError(mNearTeamsLV);
			}
		});
	}

	@Override
	public void onExecuteSuccess(int task, final Object... params) {
		if (params.length > 0) {
			switch (task) {
			// TASK_NEAR_TEAM carries teams and TASK_NEAR_USER carries players.
			case TASK_NEAR_TEAM:
				hideLoading();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The first result creates the adapter with that page's list and attaches
						// it. Later results only notify the existing adapter.
						if (mTeamAdapter == null) {
							mTeamAdapter = new SearchTeamAdapter(true);
							mTeamAdapter.setData((List<Team>) params[0]);
							mTeamAdapter.setItemClickListener(NearTeamOrPlayerActivity.this);
							mNearTeamsLV.setAdapter(mTeamAdapter);
						}else {
							mTeamAdapter.notifyDataSetChanged();
						}
					}
				});
				break;
			case TASK_NEAR_USER:
				hideLoading();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mPlayerAdapter == null) {
							mPlayerAdapter = new SearchPlayerAdapter(true);
							mPlayerAdapter.setData((List)params[0]);
							mPlayerAdapter.setItemClickListener(NearTeamOrPlayerActivity.this);
							mNearTeamsLV.setAdapter(mPlayerAdapter);
						}else {
							mPlayerAdapter.notifyDataSetChanged();
						}
					}
				});
				break;
			default:
				break;
			}
			// The second and third params go to the paging helper, which decides whether more
			// pages can load. This runs for every task, on the calling thread, after the adapter
			// update has been posted.
			mPagingHelper.isCanLoad((Integer)params[1], (Integer)params[2], mNearTeamsLV);
		}else {
			// An empty result only shows a toast for the current type, and the list is left
			// unchanged.
			if (1 == mType) {
				showToast(getString(R.string.near_no_team));
			}else {
				showToast(getString(R.string.near_no_player));
			}
		}
		
	}

	@Override
	public void onLoadMore() {
		// Each load-more request runs load() again, which uses the helper's current count as the
		// offset.
		mPagingHelper.secondLoad();
	}

	/**
	 * Pull-to-refresh is ignored, and no reload is requested.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onStartExecuting(int task) {

	}


}
