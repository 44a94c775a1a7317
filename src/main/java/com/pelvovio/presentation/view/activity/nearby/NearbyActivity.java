/*
 * Shows nearby players, nearby teams, or both as ViewPager pages. The int "data" extra picks the
 * pages: NEARBY_ALL (0) gives both, and any other value is read as a set of the NEARBY_PLAYER and
 * NEARBY_TEAM bit flags. A value with neither bit finishes the activity. With a single page the
 * tabs are hidden and the title names that page's kind.
 */
package com.pelvovio.presentation.view.activity.nearby;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.NearPlayerFragment;
import com.pelvovio.presentation.view.fragment.NearTeamFragment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearbyActivity extends ActionBarActivityBase{
    public static final int NEARBY_ALL = 0;
    /**
     * These are separate bits (2 and 4), so they can be combined; for example 2|4 = 6 builds both
     * pages, the same as NEARBY_ALL.
     */
    public static final int NEARBY_PLAYER = 1<<1, NEARBY_TEAM = 1<<2;
    private int mType = NEARBY_ALL;
    private TabLayout mTab;
    private ViewPager mViewPager;

    private FragPagerAdapter mAdapter;

    private void init() {
        // This title may be replaced further down when only one page is shown.
        this.mActionBar.setTitle(R.string.Title_Nearby);
        this.mTab = (TabLayout) this.findViewById(R.id.TabLayout);
        this.mViewPager = (ViewPager) this.findViewById(R.id.ViewPager);

        this.mTab.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.main_green_bg));
        this.mTab.setTabTextColors(
                this.getResources().getColor(R.color.text_black_fg),
                this.getResources().getColor(R.color.main_green_bg)
        );
        this.mTab.setTabMode(TabLayout.MODE_FIXED);
        Fragment[] fragments;
        // For example, data 2 yields only the player page, and data 1 sets neither flag, so it
        // finishes below.
        if(mType == NEARBY_ALL){
            fragments = new Fragment[]{
                    new NearPlayerFragment(),
                    new NearTeamFragment()
            };
        }else{
            List<Fragment> list = new ArrayList<Fragment>();
            if(DataUtils.hasFlag(mType, NEARBY_PLAYER)){
                list.add(new NearPlayerFragment());
            }
            if(DataUtils.hasFlag(mType, NEARBY_TEAM)){
                list.add(new NearTeamFragment());
            }
            if(list.size() > 0){
                fragments = new Fragment[list.size()];
                list.toArray(fragments);
            }else{
                // Returning here leaves the pager without an adapter; the activity is closing
                // anyway.
                this.finish();
                return;
            }
        }
        this.mAdapter = new FragPagerAdapter(this.getSupportFragmentManager(), fragments);
        // The offscreen limit equals the page count, so no page is torn down while the user
        // swipes.
        this.mViewPager.setOffscreenPageLimit(this.mAdapter.getCount());
        this.mViewPager.setAdapter(this.mAdapter);
        // Tabs appear only when both pages exist. A lone page hides them, so its tab title is
        // never shown.
        if(fragments.length>1){
            this.mTab.setupWithViewPager(this.mViewPager);
        }else{
            this.mTab.setVisibility(View.GONE);
            if(fragments[0] instanceof NearPlayerFragment){
                this.setTitle("球员");
            }else{
                this.setTitle("球队");
            }
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_nearby);
        // The extra must be read before init, which branches on mType.
        this.mType = this.getIntent().getIntExtra("data", NEARBY_ALL);
        this.init();
    }


    private class FragPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are indexed by page position, so with both pages entry 0 labels the player page
         * and entry 1 the team page.
         */
        private final String[] mTitles = getResources().getStringArray(R.array.NearbyTab);
        protected List<Fragment> mFragments;

        public FragPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            // Arrays.asList wraps the array as a fixed-size list, which is enough because the
            // pages never change after init.
            this.mFragments = Arrays.asList(fragments);
        }

        @Override
        public int getCount() {
            return this.mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return mTitles[position];
        }
    }
}
