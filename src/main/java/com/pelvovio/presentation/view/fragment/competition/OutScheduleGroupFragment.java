/*
 * Builds one tab and one OutScheduleFragment page per knockout round, from round 1 up to the round
 * count of the user's section, or of the session when there is no section. Every page gets the
 * same filtered schedule response under "data" and its own round under "id", and filters by round
 * itself. refresh() posts the rebuild through runOnUiThread and opens on the current round.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

public class OutScheduleGroupFragment extends BaseCompScheduleGroupFragment {

    private TabLayout mTab;
    private ViewPager mViewPager;

    private void updateRounds(ScheduleArrayResp arrayResp) {
        Section section = getMySection();
        Session session = getSession();
        // With neither a section nor a session, no tabs or pages are built.
        if (section == null && session == null) {
            return;
        }

        int roundCount;
        int currentRound;

        if (section == null) {
            roundCount = session.getRoundCount();
            currentRound = session.getCurrentRound();
        } else {
            roundCount = section.getRoundCount();
            currentRound = section.getCurrentRound();
        }

        // A round count of 0 or less leaves the pager without an adapter.
        if (roundCount > 0) {
            OutScheduleFragment[] out_schedule_fragments = new OutScheduleFragment[roundCount];
            String[] tabs = new String[roundCount];

            Context context = mViewPager.getContext();
            for (int i = 0; i < roundCount; ++i) {
                // Tab titles use the 1-based round, which matches the "id" given to each page.
                tabs[i] = ConvertUtil.getOutRoundName(context, roundCount, currentRound, i + 1);
                out_schedule_fragments[i] = new OutScheduleFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", arrayResp);
                bundle.putInt("id", i + 1);
                out_schedule_fragments[i].setArguments(bundle);
            }

            CommonFragPagerAdapter<OutScheduleFragment> adapter = new CommonFragPagerAdapter<>(getChildFragmentManager(), out_schedule_fragments, tabs);
            mViewPager.setAdapter(adapter);
            mTab.setupWithViewPager(mViewPager);

            // For example, 4 rounds with current round 3 selects index 2, the third tab. Round 1,
            // or a value past the last round, keeps the default first tab. false switches without
            // the scroll animation.
            if (currentRound > 1 && currentRound - 1 < roundCount) {
                mViewPager.setCurrentItem(currentRound - 1, false);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_schedule_group;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle bundle) {
        super.onViewCreated(rootView, bundle);
        mTab = (TabLayout) findViewById(R.id.TabLayout);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        refresh();
    }

    @Override
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getMySchedules applies handleSchedules, so for a stage section only its child
                // sections' schedules reach the pages.
                updateRounds(getMySchedules());
            }
        });
    }
}
