/*
 * Lists one team's matches in a competition session, grouped under the sections they belong to.
 * onCreate needs a Team under "data" and a Session under "extra_data", and may get sections under
 * "tag". Without sections, the model fetches them and loadSchedules runs once TASK_GET_SECTION
 * succeeds. A successful TASK_GET_SCHEDULES makes updateSchedules rebuild mContainer on the UI
 * thread. With sections, each parent section becomes a titled block of ScheduleCardView cards;
 * without them, the cards form a flat list. Tapping a card opens the match detail, and DetailView
 * opens the competition detail.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.GetScheduleParam;
import com.pelvovio.data.bean.competition.Schedule;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.ScheduleCardView;
import com.pelvovio.presentation.viewmodel.competition.GetScheduleObserver;
import com.pelvovio.presentation.viewmodel.competition.GetSchedulesModel;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TeamCompScheduleActivity extends BaseScheduleActivity implements GetScheduleObserver, View.OnClickListener {

	private Session mSession;
	private Team mTeam;
	private SectionArrayResp mSections;
	private GetSchedulesModel mModel;
	private LinearLayout mContainer;
	/**
	 * Built lazily and shared by every group block and card added to the container.
	 */
	private LinearLayout.LayoutParams mLayoutParams;
	
	/**
	 * Reads resources through mContainer, so it must run after onCreate has found the container.
	 */
	private void checkLayoutParam(){
		if(mLayoutParams == null){
			mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.bottomMargin = mContainer.getResources().getDimensionPixelSize(R.dimen.dp_10);
		}
	}
	
	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	public void loadSchedules(){
		GetScheduleParam param = new GetScheduleParam();
		param.setTeamId(mTeam.getId());
		param.setSessionId(mSession.getId());
		// Asks for up to 100 schedules in one request for this team and session, then delegates to
		// the inherited loadSchedules(param).
		param.setLimit(100);
		loadSchedules(param);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.DetailView:
			if(mSession != null)
				PBNavigator.getInstance().goCompetitionDetail(this, mSession);
			break;
		default:
			super.onClick(view);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_compschedules);
		setTitle(R.string.Title_TeamCompSchedules);
		
		Intent intent = getIntent();
		mTeam = (Team) intent.getParcelableExtra("data");
		mSession = (Session) intent.getParcelableExtra("extra_data");
		mSections = (SectionArrayResp) intent.getParcelableExtra("tag");
		// Sections are optional, but both team and session are required; without them the activity
		// finishes before mContainer and mModel are set.
		if(mTeam == null || mSession == null){
			showToast("缺少数据");
			finish();
			return;
		}
		
		mContainer = (LinearLayout) findViewById(R.id.Container);
		
		mModel = new GetSchedulesModel<TeamCompScheduleActivity>(this);
		// When no sections were passed they are fetched first, and schedules load when TASK_GET_SECTION
		// succeeds.
		if(mSections == null){
			mModel.getSection(mSession, true);
		}else{
			mModel.setSection(mSections);
			loadSchedules();
		}
	}

	@Override
	public void onExecuteSuccess(int request, Object... result) {
		switch (request) {
		case TASK_GET_SECTION:
			// The section callback may arrive off the UI thread, so the schedule request is posted
			// to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadSchedules();
				}
			});
			super.onExecuteSuccess(request, result);
			break;
		case TASK_GET_SCHEDULES:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads the schedules stored in the model rather than the callback's result
					// array.
					updateSchedules(mModel.getSchedules());
				}
			});
			super.onExecuteSuccess(request, result);
			break;
		default:
			super.onExecuteSuccess(request, result);
		}
	}
	
	protected void updateSchedules(ScheduleArrayResp schedules){
		Session session = mSession;
		SectionArrayResp section = mModel.getSection();
		// On an empty or null result the empty panel shows and the method returns before
		// removeAllViews, so any cards already shown stay in place.
		if((section == null && session == null) || schedules == null || schedules.getCount() == 0 || schedules.getResult() == null){
			showView(R.id.EmptyPanel, true);
			return;
		}
		
		// Clearing first keeps repeated successful loads from stacking duplicate cards.
		mContainer.removeAllViews();
		checkLayoutParam();
		// Sorts in place by Schedule's natural order. Cards inside each block keep this order, but
		// blocks follow the HashMap's iteration order.
		Arrays.sort(schedules.getResult());
		if(section != null && section.getCount() > 0){
			// group schedules by the parent section of their target section
			HashMap<Section, List<Schedule>> sortedMap = new HashMap<Section, List<Schedule>>();
			for(Schedule data : schedules.getResult()){
				// Two lookups find the group key. The schedule's target id gives its section, and
				// that section's parent id gives the key. Example: a schedule targeting section
				// 12, whose parent is 3, lands under section 3. A schedule is skipped and never
				// shown if either lookup fails.
				Section current = section.getSectionById(data.getTargetId());
				if (current == null)
					continue;
				
				current = section.getSectionById(current.getParentId());
				if (current == null)
					continue;
				
				List<Schedule> group = sortedMap.get(current);
				if(group == null)
					group = new ArrayList<Schedule>();
				group.add(data);
				// The put is needed for newly created lists; for an existing list it just stores
				// the same list again.
				sortedMap.put(current, group);
			}
			
			Iterator<Section> it = sortedMap.keySet().iterator();		
			LayoutInflater inflater = this.getLayoutInflater();
			while(it.hasNext()){
				Section sec = it.next();
				List<Schedule> secSchedules = sortedMap.get(sec);
				// Inflated without a parent, so mLayoutParams supplied to addView sets its width
				// and margin.
				View scheduleParent = inflater.inflate(R.layout.item_competition_schedules,
						null);
				((TextView)scheduleParent.findViewById(R.id.TitleView)).setText(sec.getName());
				LinearLayout scheduleParentContainer = ((LinearLayout)scheduleParent.findViewById(R.id.Container));
				mContainer.addView(scheduleParent, mLayoutParams);
				
				// The parent section's out-contest flag decides whether rounds get knockout-style
				// names.
				boolean bOutContest = sec.isOutContest();
				for(final Schedule item : secSchedules){
					// s is the schedule's own target section. It supplies the round counts for
					// knockout names and the name prefix of the label.
					Section s = section.getSectionById(item.getTargetId());
					ScheduleCardView view = new ScheduleCardView(this);
					scheduleParentContainer.addView(view, mLayoutParams);
					
					view.bindData(item, 0);
					String grpName = null;
					if(bOutContest && s != null){
						grpName = ConvertUtil.getOutRoundName(this, s.getRoundCount(), s.getCurrentRound(), item.getRound());
					}else{
						grpName = ConvertUtil.getRoundName(this, item.getRound());
					}
					// With s found, the label joins the section name and round name through
					// DividedText; otherwise only the round name is shown.
					view.GroupView.setText(s != null ? getString(R.string.DividedText, s.getName(), grpName) : grpName);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(item.getGameId()))
								PBNavigator.getInstance().goMatchDetail(TeamCompScheduleActivity.this, item.getGameId());
						}
					});
				}
			}
		}else{
			// With no usable sections, the session's cup flag and its round counts choose how
			// rounds are named.
			boolean bOutContest = mSession.isCup();
			for(final Schedule item : schedules.getResult()){
				ScheduleCardView view = new ScheduleCardView(this);
				view.bindData(item, 0);
				view.GroupView.setText(bOutContest ? ConvertUtil.getOutRoundName(this, mSession.getRoundCount(), mSession.getCurrentRound(), item.getRound()) : ConvertUtil.getRoundName(this, item.getRound()));
				mContainer.addView(view, mLayoutParams);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(item.getGameId()))
							PBNavigator.getInstance().goMatchDetail(TeamCompScheduleActivity.this, item.getGameId());
					}
				});
			}
		}
	}
}
