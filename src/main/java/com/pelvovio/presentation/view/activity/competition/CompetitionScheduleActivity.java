/*
 * Shows a session's match schedules in a pager, with one tab per section when sections are known,
 * or else a single page chosen by whether the session is a cup. onCreate either takes the sections
 * passed as "extra_data" and requests schedules at once, or, when none were passed and the session
 * has more than one stage, requests the sections first. CompetitionTeamModel holds both results.
 * When schedules arrive or fail, updateSections builds the pager from whatever the model holds. As
 * SectionBasedFragment.SectionProvider, the activity answers with the model's sections and the
 * session.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.view.fragment.competition.OutScheduleGroupFragment;
import com.pelvovio.presentation.view.fragment.competition.PointsScheduleGroupFragment;
import com.pelvovio.presentation.view.fragment.competition.SectionBasedFragment;
import com.pelvovio.presentation.viewmodel.competition.CompetitionTeamModel;
import com.pelvovio.presentation.viewmodel.competition.CompetitionTeamObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.Collections;
import java.util.List;

public class CompetitionScheduleActivity extends BaseScheduleActivity implements CompetitionTeamObserver, SectionBasedFragment.SectionProvider {

	private TabLayout mTab;
	private ViewPager mViewPager;

	private CompetitionTeamModel mModel;
	private SectionBasedFragment[] mFragments;

	private Session mSession;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_rank);
		setTitle(R.string.Title_CompetitionSchedule);

		Intent intent = getIntent();
		Session session = intent.getParcelableExtra("data");
		if (session == null) {
			showToast("缺少数据");
			finish();
			return;
		}

		mTab = (TabLayout) findViewById(R.id.TabLayout);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);

		SectionArrayResp sections = intent.getParcelableExtra("extra_data");

		mSession = session;
		mModel = new CompetitionTeamModel(this);
		// A single-stage session never fetches sections; the passed value, possibly null, goes
		// into the model, and a null one leads to the single fallback page.
		if (sections == null && session.getStageCount() > 1) {
			loadSections(session);
		} else {
			mModel.setSection(sections);
			loadSchedules(session);
		}
	}

	@Override
	public SectionArrayResp getSection() {
		// Reads from the model, so it reflects sections fetched here as well as ones passed in.
		return mModel.getSection();
	}

	@Override
	public Session getSession() {
		return mSession;
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	@Override
	public void onExecuteFail(int code, Throwable e) {
		switch (code) {
			case TASK_GET_SCHEDULES:
				// A failed schedule load still builds the pager, using whatever schedules the
				// model holds.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateSections();
					}
				});
				break;

		}
		super.onExecuteFail(code, e);
	}

	@Override
	public void onExecuteSuccess(int code, Object... params) {
		switch (code) {
			case TASK_GET_SECTION:
				// Sections and schedules load in a chain: schedules are requested only
				// once sections have arrived.
				loadSchedules(mSession);
				super.onExecuteSuccess(code, params);
				break;

			case TASK_GET_SCHEDULES: {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateSections();
					}
				});
				super.onExecuteSuccess(code, params);
			}
			break;

			default:
				super.onExecuteSuccess(code, params);

		}
	}

	private void updateSections() {
		SectionArrayResp sections = mModel.getSection();
		ScheduleArrayResp schedules = mModel.getSchedules();

		Session session = mSession;

		SectionBasedFragment[] fragments = null;
		String[] titles = null;
		Section section = null;
		int pos = -1;
		if (sections != null) {
			List<Section> list = sections.getSections(1);
			int count = list == null ? 0 : list.size();
			if (count > 0) {
				// Sorted in place by Section's own ordering, so tab order follows that ordering
				// rather than the response order.
				Collections.sort(list);

				fragments = new SectionBasedFragment[count];
				titles = new String[count];
				for (int i = 0; i < count; i++) {
					section = list.get(i);
					titles[i] = section.getName();

					fragments[i] = section.isOutContest() ? new OutScheduleGroupFragment() : new PointsScheduleGroupFragment();

					Bundle bundle = new Bundle();
					bundle.putParcelable("data", section);
					bundle.putParcelable("schedules", schedules);
					fragments[i].setArguments(bundle);

					// If several sections are busy, the last one in sorted order becomes the
					// starting tab.
					if (section.isBusy()) {
						pos = i;
					}

				}

				// With no busy section, the last tab is chosen only when the last section has
				// finished; for example, three sections with none busy and the third finished give
				// pos 2.
				if (pos == -1 && section != null && section.isFinished()) {
					pos = count - 1;
				}
			}
		}

		// With no usable sections there is one page with no section argument: cup sessions get
		// OutScheduleGroupFragment and others get PointsScheduleGroupFragment.
		if (fragments == null) {
			fragments = new SectionBasedFragment[1];
			if (session.isCup()) {
				fragments[0] = new OutScheduleGroupFragment();
			} else {
				fragments[0] = new PointsScheduleGroupFragment();
			}

			Bundle bundle = new Bundle();
			bundle.putParcelable("schedules", schedules);
			fragments[0].setArguments(bundle);
		}

		// Without titles only the single fallback page exists, so the tab strip's parent is
		// hidden.
		if (titles == null || titles.length == 0) {
			ViewGroup parent = (ViewGroup) mTab.getParent();
			parent.setVisibility(View.GONE);
		}

		CommonFragPagerAdapter<SectionBasedFragment> adapter = new CommonFragPagerAdapter<SectionBasedFragment>(getSupportFragmentManager(), fragments, titles);
		mViewPager.setAdapter(adapter);
		mTab.setupWithViewPager(mViewPager);

		// Position 0 is already the pager's default, so only later tabs need setting; -1 leaves
		// the first tab.
		if (pos > 0) {
			mViewPager.setCurrentItem(pos, false);
		}

	}
}
