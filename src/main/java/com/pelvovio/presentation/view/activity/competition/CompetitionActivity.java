/*
 * Lists competition sessions under a pull-to-refresh list whose own adapter is empty and whose
 * header holds the inflated competition header, while the session rows go through mAdapter into a
 * separate ListView. Paging state lives in the model's PageRequestContext. Refresh resets it and
 * reloads the banner, and load-more requests the next page. Each result replaces the adapter
 * contents with the context's whole list. Both success and failure of TASK_GET_COMPETITIONS redraw
 * the list, stop the pull indicators, hide loading and fade the list in. Tapping a row opens that
 * session's detail screen.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.competition.GetCompetitionParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.pelvovio.presentation.view.fragment.ADFragment;
import com.pelvovio.presentation.viewmodel.competition.CompetitionModel;
import com.pelvovio.presentation.viewmodel.competition.CompetitionObserver;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class CompetitionActivity 
	extends ActionBarActivityBase 
	implements 
		XListView.IXListViewListener, 
		ItemClickListener,
		CompetitionObserver {

	private XListView mListView;
	private ListView mSubListView;
	private CompetitionModel mModel;
	private ADFragment mBannerFragment;
	
	private CompetitionAdapter mAdapter = new CompetitionAdapter();


	/**
	 * With reset true, the paging context is cleared first so the request starts over. The method
	 * does nothing if called before onCreate has created the model.
	 */
	private void loadCompetitions(boolean reset) {
		if (mModel == null) {
			return;
		}
		if(reset) {
			mModel.getCompetitionContext().reset();
		}
		GetCompetitionParam param = new GetCompetitionParam();
		configRequestCompetitionParam(param);
		mModel.getCompetitions(param);
	}

	/**
	 * Fades the list from 70% to full opacity over one second. Because onCreate sets alpha 0, the
	 * list stays invisible until the first response arrives.
	 */
	private void showContent() {
		mListView.clearAnimation();
		mListView.setAlpha(0.7f);
		mListView.animate().alpha(1.0f).setDuration(1000).start();
	}

	/**
	 * Replaces rather than appends: the adapter is cleared and refilled with the context's whole
	 * accumulated list, and load-more is enabled only while the context reports more pages.
	 */
	private void updateCompetitions() {
		PageRequestContext<Session> context = mModel.getCompetitionContext();
		CompetitionAdapter adapter = mAdapter;
		adapter.removeAll();
		if (context.getCount() > 0) {
			adapter.add(context.getList());
		}
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnableStrictly(context.isHasMore());
		checkEmpty();
	}
	
	public void checkEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean empty = mAdapter == null || mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, empty);
			}
		});
	}
	
	protected void configRequestCompetitionParam(GetCompetitionParam param) {
		FullRegion fr = 	RuntimeContext.getInstance().getRegion();
		City city = fr != null ? fr.getCity() : null;
		if(city != null) {
			// The area code is a prefix of the city code: the first two characters for a province,
			// the first four otherwise. For example, "ABCDEF" gives "AB" for a province and "ABCD"
			// for a city. With no region or city, no area filter is set.
			param.setAreaCode(city.isProvince() ? city.code.substring(0, 2) : city.code.substring(0, 4));
		}
		param.setFill(true);
	}
	
	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}
	
	
	@Override
	public void handleItemClick(View view, final int position, int viewId) {
		Session t = mAdapter.get(position);
		PBNavigator.getInstance().goCompetitionDetail(this, t);
	}
	
	protected void initActionBar(ActionBar actionBar) {
	}

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(null);
		setContentView(R.layout.refresh_container_with_actionbar);
		setTitle(R.string.Title_Competition);
		initActionBar(mActionBar);
		
		mListView = (XListView) findViewById(R.id.ListView);
		// The pull list gets only an empty adapter plus the header, and session rows are bound to
		// mSubListView through mAdapter below.
		mListView.setAdapter(EmptyAdapter.getInstance());
		mListView.setPullLoadEnableStrictly(false);
		mListView.setXListViewListener(this);
		mListView.setAlpha(0);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.header_competition, null);
		mListView.addHeaderView(view);

		mSubListView = (ListView) findViewById(R.id.SubListView);
		mSubListView.setAdapter(mAdapter);
		mAdapter.setItemClickListener(this);

		mBannerFragment = new ADFragment();
		mBannerFragment.setADPosition("b3");
		getSupportFragmentManager().beginTransaction().add(R.id.Container_Banner, mBannerFragment).commit();

		ConvertUtil.adjustViewFitScreenWidth(findViewById(R.id.Container_Banner), 2.2857144f);

		mModel = new CompetitionModel(this);
		loadCompetitions(false);
	}

	@Override
	public void onExecuteFail(int requestCode, Throwable e) {
		switch (requestCode) {
			case TASK_GET_COMPETITIONS:
				// A failure still redraws from the context, so rows already loaded stay shown and
				// the pull indicators are released.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCompetitions();
						stopListView();
						hideLoading();
						showContent();
					}
				});
				showError(e);
				break;
			default:
				super.onExecuteFail(requestCode, e);
		}
	}

	@Override
	public void onExecuteSuccess(int requestCode, Object... objs) {
		switch (requestCode) {
			case TASK_GET_COMPETITIONS:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCompetitions();
						stopListView();
						hideLoading();
						showContent();
					}
				});
				break;
			default:
				super.onExecuteSuccess(requestCode, objs);
		}
	}

	@Override
	public void onLoadMore() {
		loadCompetitions(false);
	}

	@Override
	public void onRefresh() {
		if(mBannerFragment != null) {
			mBannerFragment.refresh();
		}
		loadCompetitions(true);
	}
	@Override
	public void onStartExecuting(int requestCode) {
		switch (requestCode) {
			case TASK_GET_COMPETITIONS:
				showLoading();
				break;
            default:
        		super.onStartExecuting(requestCode);
		}
	}

	/**
	 * Ends both the load-more footer and the refresh header, since either gesture may have started
	 * the request.
	 */
	public void stopListView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		});
	}
}
