/*
 * Builds one tab per round, each holding a PointsScheduleFragment for that round. All tabs share
 * the schedules returned by getMySchedules. The round count and the current round come from this
 * fragment's section, or from the session when there is no section. The pager then opens on the
 * current round's tab.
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

public class PointsScheduleGroupFragment extends BaseCompScheduleGroupFragment {
    private TabLayout mTab;
    private ViewPager mViewPager;

    private void updateRounds(ScheduleArrayResp resp) {
        Section group = getMySection();
        Session session = getSession();
        // Does nothing only when both are missing. When a section is present, its counts take
        // precedence over the session's.
        if (group == null && session == null) {
            return;
        }

        int maxRound = 0;
        int currentRound = 0;
        if (group == null) {
            maxRound = session.getRoundCount();
            currentRound = session.getCurrentRound();
        } else {
            maxRound = group.getRoundCount();
            currentRound = group.getCurrentRound();
        }

        if (maxRound > 0) {
            SectionBasedFragment[] fragments = new SectionBasedFragment[maxRound];
            String[] titles = new String[maxRound];
            Context context = mViewPager.getContext();
            // Rounds run from 1 while indexes run from 0. With a maxRound of 3 this builds three
            // tabs, carrying round ids 1, 2 and 3 under "id".
            for (int i = 0; i < maxRound; i++) {
                titles[i] = ConvertUtil.getRoundName(context, i + 1);

                fragments[i] = new PointsScheduleFragment();
                Bundle args = new Bundle();
                // Each child gets the same schedule response under "data" and picks out its own
                // round from it.
                args.putParcelable("data", resp);
                args.putInt("id", i + 1);
                fragments[i].setArguments(args);
            }
            CommonFragPagerAdapter adapter = new CommonFragPagerAdapter<>(
                    getChildFragmentManager(), fragments, titles);
            mViewPager.setAdapter(adapter);
            mTab.setupWithViewPager(mViewPager);

            // Turns the 1-based current round into a page index. For example, round 3 of 5 selects
            // index 2. Round 0 or 1 leaves the pager on its first page, and a round past maxRound
            // is ignored.
            if (currentRound > 1 && currentRound - 1 < maxRound) {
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTab = (TabLayout) findViewById(R.id.TabLayout);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);

        refresh();
    }

    @Override
    public void refresh() {
        // The pager and tabs are rebuilt on the UI thread, so refresh may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRounds(getMySchedules());
            }
        });
    }
}
