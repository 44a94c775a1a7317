/*
 * Builds the tab pager of PointsRankOutFragment pages. When the user's section yields sections
 * from SectionArrayResp.getSections, each one gets a tab titled with its name, with the section
 * under "data" and the filtered schedules under "extra_data". Otherwise one untitled page receives
 * a copy of this fragment's arguments plus "extra_data", and the tab bar's parent is hidden.
 */
package com.pelvovio.presentation.view.fragment.competition;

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
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.List;

public class PointsRankOutGroupFragment extends BaseCompScheduleGroupFragment {

    private TabLayout mTab;
    private ViewPager mViewPager;


    private void updateGroup(ScheduleArrayResp data) {
        Session session = getSession();
        // Without a session nothing is built and the pager keeps whatever adapter it had.
        if (session == null) {
            return;
        }

        PointsRankOutFragment[] fragments = null;
        String[] titles = null;
        Section mine = getMySection();

        if (mine != null) {
            // A null or empty result falls through to the single-page case below.
            List<Section> list = SectionArrayResp.getSections(mine, 3);
            int count = list == null ? 0 : list.size();
            if (count > 0) {
                fragments = new PointsRankOutFragment[count];
                titles = new String[count];

                for (int i = 0; i < count; ++i) {
                    Section section = list.get(i);
                    titles[i] = section.getName();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", section);
                    bundle.putParcelable("extra_data", data);
                    fragments[i] = new PointsRankOutFragment();
                    fragments[i].setArguments(bundle);
                }
            }
        }

        if (fragments == null) {
            fragments = new PointsRankOutFragment[1];
            fragments[0] = new PointsRankOutFragment();
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                // Copying the arguments passes on whatever this fragment received; "extra_data" is
                // then set on top.
                bundle.putAll(getArguments());
            }
            bundle.putParcelable("extra_data", data);
            fragments[0].setArguments(bundle);
        }

        // This covers the single-page case, where no titles were built.
        if (titles == null || titles.length <= 0) {
            ((ViewGroup) mTab.getParent()).setVisibility(View.GONE);
        }

        // titles is null here in the single-page case.
        CommonFragPagerAdapter<PointsRankOutFragment> adapter = new CommonFragPagerAdapter<>(getChildFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        mTab.setupWithViewPager(mViewPager);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_points_rank_out;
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
        // Posted through runOnUiThread. getMySchedules applies handleSchedules before the pages
        // receive the data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGroup(getMySchedules());
            }
        });
    }
}
