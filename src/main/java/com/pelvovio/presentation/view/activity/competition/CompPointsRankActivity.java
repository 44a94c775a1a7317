/*
 * Shows a session's points rankings as one tab per first-level section, choosing an out-of-contest
 * page or a points-table page for each. onCreate loads sections first when none were passed and
 * the session has several stages. The data loaded after that is the schedule list:
 * TASK_GET_SECTION success starts loadSchedules. Both success and failure of TASK_GET_SCHEDULES
 * rebuild the tabs on the UI thread before BaseScheduleActivity hides loading or shows the error.
 * Fragments read the section response back through getSection.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.view.fragment.competition.PointsRankOutGroupFragment;
import com.pelvovio.presentation.view.fragment.competition.PointsRankPointFragment;
import com.pelvovio.presentation.view.fragment.competition.SectionBasedFragment;
import com.pelvovio.presentation.viewmodel.competition.CompetitionTeamModel;
import com.pelvovio.presentation.viewmodel.competition.CompetitionTeamObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.Collections;
import java.util.List;

public class CompPointsRankActivity
	extends BaseScheduleActivity
	implements
			CompetitionTeamObserver,
			SectionBasedFragment.SectionProvider {


	private Session mSession;
	private CompetitionTeamModel mModel;
	private TabLayout mTab;
	private ViewPager mViewPager;
	private SectionBasedFragment[] mFragments;

	/**
	 * Builds the pager from the model's section and schedule responses. Each tab fragment gets its
	 * Section under "data" and the shared schedules under "schedules". The page opened first is
	 * the last busy section. If no section is busy and the last section in sorted order is
	 * finished, the last tab opens instead. Example: sorted sections A finished, B busy, C pending
	 * open on B, index 1.
	 */
	private void updateSections() {
		String[] titles = null;
		CommonFragPagerAdapter<SectionBasedFragment>  adapter = null;
		int activeIndex = -1;
		SectionBasedFragment[] fragments = null;
		SectionArrayResp data = mModel.getSection();
		ScheduleArrayResp schedules = mModel.getSchedules();
		Session session = mSession;
		Section section = null;
		if(data != null) {
			// Only sections returned by getSections(1) become tabs, and the list is sorted in
			// place using Section's natural order.
			List<Section> sections = data.getSections(1);
			int size = sections == null ? 0 : sections.size();
			if (size > 0) {
				Collections.sort(sections);
				fragments = new SectionBasedFragment[size];
				titles = new String[fragments.length];
				for(int i=0; i<size; i++) {
					section = sections.get(i);
					titles[i] = section.getName();
					if (section.isOutContest()) {
						fragments[i] = new PointsRankOutGroupFragment();
					} else {
						fragments[i] = new PointsRankPointFragment();
					}
					Bundle args = new Bundle();
					args.putParcelable("data", section);
					args.putParcelable("schedules", schedules);
					fragments[i].setArguments(args);
					if(section.isBusy()) {
						activeIndex = i;
					}
				}
				// section still holds the last element after the loop, so only the final section's
				// finished state is tested here.
				if(activeIndex == -1 && section != null && section.isFinished()) {
					activeIndex = size - 1;
				}
			}
		}
		// With no sections, a single untitled page is shown, chosen by whether the session is a
		// cup; it receives the schedules but no Section.
		if(fragments == null) {
			fragments = new SectionBasedFragment[1];

			if (session.isCup()) {
				fragments[0] = new PointsRankOutGroupFragment();
			} else {
				fragments[0] = new PointsRankPointFragment();
			}
			Bundle args = new Bundle();
			args.putParcelable("schedules", schedules);
			fragments[0].setArguments(args);
		}
		if(titles == null || titles.length == 0) { //没有阶段
			mTab.setVisibility(View.GONE);
		}
		adapter = new CommonFragPagerAdapter<>(getSupportFragmentManager(), fragments, titles);

		mViewPager.setAdapter(adapter);
		mTab.setupWithViewPager(mViewPager);
		// Index 0 is already the pager's starting page, so only later indexes need a move; false
		// skips the scroll animation.
		if(activeIndex > 0) {
			mViewPager.setCurrentItem(activeIndex, false);
		}
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_points_rank);
		setTitle(R.string.Title_PointsRank);
		Intent intent = getIntent();
		Session session = intent.getParcelableExtra("data");
		if(session == null) {
			showToast("缺少数据");
			finish();
			return;
		}
		mTab = (TabLayout) findViewById(R.id.TabLayout);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		SectionArrayResp section = intent.getParcelableExtra("extra_data");
		mSession = session;
		mModel =  new CompetitionTeamModel(this);
		if(section == null && session.getStageCount() > 1) {
			loadSections(session);
		} else {
			mModel.setSection(section);
			loadSchedules(session);
		}
	}

	@Override
	public void onExecuteFail(int requestCode, final Throwable e) {
		switch (requestCode) {
			case TASK_GET_SCHEDULES:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateSections();
					}
				});
				break;
			default:
		}
		// Runs for every request code after the switch, so schedule failures also reach the base
		// logic that hides loading and shows the error.
		super.onExecuteFail(requestCode, e);
	}

	@Override
	public void onExecuteSuccess(int requestCode, Object... objs) {
		switch (requestCode) {
			case TASK_GET_SECTION:
				loadSchedules(mSession);
				super.onExecuteSuccess(requestCode, objs);
				break;
			case TASK_GET_SCHEDULES:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateSections();
					}
				});
				super.onExecuteSuccess(requestCode, objs);
				break;
			default:
				super.onExecuteSuccess(requestCode, objs);
				break;
		}
	}

	@Override
	public SectionArrayResp getSection() {
		return mModel.getSection();
	}

	@Override
	public Session getSession() {
		return mSession;
	}
}
