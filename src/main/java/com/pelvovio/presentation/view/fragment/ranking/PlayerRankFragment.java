/*
 * Shows two member rankings in a ViewPager, with two tab views kept in step with it. Tapping a tab
 * selects it and moves the pager, and swiping the pager goes through the same onClick, so
 * mCurrentTab is the one record of which tab is selected. The first tab is chosen on resume or
 * when the fragment becomes visible, but only while no tab is selected yet. Region changes are
 * passed on to both child fragments.
 */
package com.pelvovio.presentation.view.fragment.ranking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.view.fragment.find.MemberRankFragment;
import com.branebex.bean.Region;
import com.torletor.presentation.viewmodel.IViewModel;

public class PlayerRankFragment extends BaseRankFragment implements View.OnClickListener {

    /**
     * Page order matters: index 0 ranks by "match_count" and pairs with TabView1, and index 1
     * ranks by "total_range" and pairs with TabView2. These instances are created with this
     * fragment and given to the pager adapter, so the same objects receive region changes.
     */
    private final MemberRankFragment[] mFragments = {
            new MemberRankFragment("match_count"),
            new MemberRankFragment("total_range")
    };

    private ViewPager mViewPager;
    private View mCurrentTab;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_rank_player;
    }

    @Override
    public CharSequence getTitle() {
        return RuntimeContext.getAppContext().getString(R.string.Title_PlayerRanking);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.TabView1).setOnClickListener(this);
        findViewById(R.id.TabView2).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        FragPagerAdapter fpa = new FragPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(fpa);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Reusing onClick keeps the tab highlight in step with swipes. When a tab tap
                // moved the pager, onClick has already stored that tab, so this call finds it
                // equal to mCurrentTab and returns without looping.
                View tab = (position == 0) ? findViewById(R.id.TabView1) : findViewById(R.id.TabView2);
                onClick(tab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public void notifyRegionChange(Region region) {
        for (MemberRankFragment fragment : mFragments) {
            fragment.onRegionChange(region);
        }
    }

    @Override
    public void onClick(View view) {
        // Returning on the current tab stops the pager callback from re-entering when the tap
        // itself moved the pager.
        if (view == mCurrentTab) {
            return;
        }
        if (mCurrentTab != null) {
            mCurrentTab.setSelected(false);
        }
        view.setSelected(true);
        mCurrentTab = view;
        // A view id other than the two tabs is still marked selected but does not move the pager.
        switch (view.getId()) {
            case R.id.TabView1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.TabView2:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initDisplay();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }

    private void initDisplay() {
        // Selecting TabView1 only while nothing is selected keeps the user's earlier tab when the
        // fragment resumes or becomes visible again.
        if (mCurrentTab == null) {
            onClick(findViewById(R.id.TabView1));
        }
    }

    private class FragPagerAdapter extends FragmentPagerAdapter {

        public FragPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the pre-built instances rather than new ones; pos is 0 or 1 because getCount is
         * the array length.
         */
        @Override
        public Fragment getItem(int pos) {
            return mFragments[pos];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }
}
