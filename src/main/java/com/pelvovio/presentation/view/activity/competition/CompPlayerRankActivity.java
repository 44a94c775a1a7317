/*
 * Shows a session's player rankings as tabs, with one CompPlayerRankFragment for each rank type
 * the model reports. onCreate reads the Session from the "data" extra and an optional section
 * response from "extra_data". If no section was passed and the session has more than one stage,
 * sections load first and the player load follows on TASK_GET_SECTION success. Otherwise the given
 * section goes straight into the model and players load at once. Fragments pull their rows back
 * through getRanks, and an empty panel shows whenever the model has no ranks.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.PlayerRank;
import com.pelvovio.data.bean.competition.PlayerRankArrayResp;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.fragment.competition.CompPlayerRankFragment;
import com.pelvovio.presentation.viewmodel.competition.CompPlayerRankModel;
import com.pelvovio.presentation.viewmodel.competition.CompPlayerRankObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompPlayerRankActivity
	extends BaseSectionActivity
	implements
		CompPlayerRankObserver,
		CompPlayerRankFragment.PlayerRankProvider {


	private Session mSession;

	private CompPlayerRankModel mModel;

	private TabLayout mTab;

	private ViewPager mViewPager;

	/**
	 * Kept in the same order as the tab titles built in updateRanks.
	 */
	private CompPlayerRankFragment[] mFragments;

	private CommonFragPagerAdapter<CompPlayerRankFragment> mAdapter;

	private void loadPlayer() {
		mModel.getPlayer(mSession);
	}

	/**
	 * Rebuilds the pager and tabs from scratch on each call, and tab order follows the iteration
	 * order of the model's type set. Each fragment receives only its type string under "type" and
	 * fetches its rows later through getRanks.
	 */
	private void updateRanks(PlayerRankArrayResp resp) {
		Set<String> types =  mModel.getRankTypes();
		if(types.size() >= 0) {
			Iterator<String> iterator = types.iterator();
			CompPlayerRankFragment[] fragments = new CompPlayerRankFragment[types.size()];
			String[] titles = new String[types.size()];
			int index = 0;
			while(iterator.hasNext()) {
				String type =  iterator.next();
				titles[index] = ConvertUtil.getPlayerRankTypeTitle(this, type);
				Bundle args = new Bundle();
				args.putString("type", type);
				fragments[index] = new CompPlayerRankFragment();
				fragments[index].setArguments(args);
				index++;
			}
			mFragments = fragments;
			mAdapter = new CommonFragPagerAdapter<CompPlayerRankFragment>(getSupportFragmentManager(), fragments, titles);
			mViewPager.setAdapter(mAdapter);
			mTab.setupWithViewPager(mViewPager);
		}
		checkEmpty();
	}

	/**
	 * Posts to the UI thread so it can be called from the request callbacks as well as from
	 * updateRanks.
	 */
	public void checkEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showView(R.id.EmptyPanel, !mModel.hasRanks());
			}
		});
	}

	@Override
	public List<PlayerRank> getRanks(String type) {
		return mModel.getRank(type);
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_comp_player_rank);
		setTitle(R.string.Title_PlayerRank);
		Intent intent = getIntent();
		final Session session = intent.getParcelableExtra("data");
		if(session == null) {
			showToast("缺少数据");
			finish();
			return;
		}
		SectionArrayResp section = intent.getParcelableExtra("extra_data");

		mSession = session;
		mTab = (TabLayout) findViewById(R.id.TabLayout);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mModel = new CompPlayerRankModel(this);

		// Sections are fetched first only when none were passed in and the session has several
		// stages; a single-stage session with no extra loads players with a null section.
		if(section == null && session.getStageCount() > 1) {
			loadSections(session);
		} else {
			mModel.setSection(section);
			loadPlayer();
		}
	}

	@Override
	public void onExecuteFail(int requestCode, Throwable e) {
		switch (requestCode) {
			case TASK_GET_PLAYER:
				showError(e);
				if(!mModel.hasRequest()) {
					hideLoading();
				}
				checkEmpty();
				break;
			default:
				super.onExecuteFail(requestCode, e);
		}
	}

	@Override
	public void onExecuteSuccess(int requestCode, Object... objs) {
		switch (requestCode) {
			case TASK_GET_SECTION:
				// Chains the player load after sections arrive, then lets BaseSectionActivity
				// store the result and manage the loading indicator.
				loadPlayer();
				super.onExecuteSuccess(requestCode, objs);
				break;
			case TASK_GET_PLAYER:
				// A success with no payload still rebuilds the tabs, because updateRanks builds
				// them from the model's state.
				final PlayerRankArrayResp resp = (objs.length > 0) ? (PlayerRankArrayResp) objs[0] : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateRanks(resp);
					}
				});
				if(!mModel.hasRequest()) {
					hideLoading();
				}
				break;
			default:
				super.onExecuteSuccess(requestCode, objs);
		}
	}

	@Override
	public void onStartExecuting(int requestCode) {
		switch (requestCode) {
			case TASK_GET_PLAYER:
				showLoading();
				break;
			default:
				super.onStartExecuting(requestCode);
		}
	}

	@Override
	public Session getSession() {
		return mSession;
	}
}
