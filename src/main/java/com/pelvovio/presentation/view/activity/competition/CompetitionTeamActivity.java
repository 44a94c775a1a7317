/*
 * Shows the teams of one competition session in a grid, loaded through CompetitionTeamModel, and
 * opens a team's detail page when one is tapped. onCreate needs a Session under "data" and may
 * also get a SectionArrayResp under "extra_data". When sections are missing and the session has
 * more than one stage, sections are loaded first and teams are requested once TASK_GET_SECTION
 * succeeds. Otherwise the sections go straight to the model and teams load at once. The model
 * reports back through the observer callbacks, which refill the adapter on the UI thread and
 * toggle the empty panel.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.TeamRank;
import com.pelvovio.data.bean.competition.TeamRankArrayResp;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionTeamAdapter;
import com.pelvovio.presentation.viewmodel.competition.CompetitionTeamModel;
import com.pelvovio.presentation.viewmodel.competition.CompetitionTeamObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

public class CompetitionTeamActivity extends BaseSectionActivity implements
		CompetitionTeamObserver, ItemClickListener {

	private Session mSession;
	private AdapterView mAdapterView;
	private CompetitionTeamAdapter mAdapter;
	private CompetitionTeamModel mModel;
	
	private void loadTeams() {
		mModel.getTeams(mSession);
	}
	
	/**
	 * The adapter is cleared before refilling, so a null or zero-count response leaves an empty
	 * grid instead of stale teams.
	 */
	private void updateTeams(TeamRankArrayResp dataResp){
		mAdapter.removeAll();
		if(dataResp != null && dataResp.getCount() > 0)
			mAdapter.setData(dataResp.getUniqueTeams());
		mAdapter.notifyDataSetChanged();
		checkEmpty();
	}
	
	/**
	 * Runs on the UI thread because model callbacks call it. The panel also shows when mAdapter is
	 * still null, which happens when onCreate finished early.
	 */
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
		return mModel;
	}

	@Override
	public void handleItemClick(View view, int position, int id) {
		// position indexes the adapter's current data, and a team with an empty id opens nothing.
		TeamRank item = mAdapter.get(position);
		if (!TextUtils.isEmpty(item.getTeamId()))
			PBNavigator.getInstance().goTeamDetail(this, item.getTeamId());
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Session session = (Session) intent.getParcelableExtra("data");
		// Without a session the activity finishes before any layout or field is set up.
		if (session == null) {
			showToast("缺少数据");
			finish();
			return;
		}
		
		SectionArrayResp resp = (SectionArrayResp) intent.getParcelableExtra("extra_data");
		setContentView(R.layout.activity_competition_team);
		setTitle(R.string.Title_CompetitionTeam);
		mAdapterView = (AdapterView)findViewById(R.id.GridView);
		
		mSession = session;
		mAdapter = new CompetitionTeamAdapter();
		mAdapter.setItemClickListener(this);
		mAdapterView.setAdapter(mAdapter);
		
		mModel = new CompetitionTeamModel(this);
		// Example: resp null with stage count 2 goes to loadSections. resp null with stage count 1
		// calls setSection(null) and then loads teams directly.
		if(resp == null && session.getStageCount() > 1){
			loadSections(session);
		}else{
			mModel.setSection(resp);
			loadTeams();
		}
	}

	@Override
	public void onExecuteFail(int request, Throwable error) {
		switch (request) {
		case TASK_GET_TEAMS:
			showError(error);
			// Loading stays visible while mModel.hasRequest() is still true and is hidden only
			// once it is false.
			if(!mModel.hasRequest()){
				hideLoading();
			}
			checkEmpty();
			break;
		default:
			super.onExecuteFail(request, error);
		}
	}
	
	@Override
	public void onExecuteSuccess(int request, Object... result) {
		switch (request) {
		case TASK_GET_TEAMS:
			// An empty result array becomes null, which updateTeams treats as "no teams".
			final TeamRankArrayResp dataResp = result.length > 0 ? (TeamRankArrayResp)result[0] : null;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTeams(dataResp);
				}
			});
			if(!mModel.hasRequest()){
				hideLoading();
			}
			checkEmpty();
			break;
		case TASK_GET_SECTION:
			// Teams are requested only after TASK_GET_SECTION succeeds.
			loadTeams();
			super.onExecuteSuccess(request, result);
			break;
		default:
			super.onExecuteSuccess(request, result);
		}
	}
	
	@Override
	public void onStartExecuting(int request) {
		switch (request) {
		// Only the team request shows loading here; other requests fall through to the base class.
		case TASK_GET_TEAMS:
			showLoading();
			break;
		default:
			super.onStartExecuting(request);
		}
	}
}
