/*
 * Hosts two pages, a DataTeamFrag of type 0 and a DataPersonalFrag, in a ViewPager linked to a
 * TabLayout. The tab titles come from the DataTab string array. onViewCreated sets up the action
 * bar and looks up the views and the child fragment manager. initDisplay then builds the adapter
 * from onStart or from a visible hint, whichever comes first. The left action bar image finishes
 * the activity and the right one opens statistics.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.data.DataPersonalFrag;
import com.pelvovio.presentation.view.fragment.data.DataTeamFrag;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.Arrays;
import java.util.List;

public class DataFragment extends ActionBarFragmentBase {
    private TabLayout mTab;
    private ViewPager mViewPager;
    private DataFragPagerAdapter mAdapter;
    private FragmentManager mFm;

    /**
     * Called from both onStart and setUserVisibleHint. The null checks mean whichever runs first
     * once the view exists builds the adapter, and later calls change nothing.
     */
    private void initDisplay() {
        if (mAdapter == null && mViewPager != null) {
            // The tab order follows this array, position 0 then 1. Titles are matched to these
            // positions by index in mTitles.
            Fragment[] fragments = new Fragment[]{
                    new DataTeamFrag().setType(0),
                    new DataPersonalFrag()
            };
            mAdapter = new DataFragPagerAdapter(mFm, fragments);
            mViewPager.setAdapter(mAdapter);
            // Runs after setAdapter so the tabs are built from the adapter's page titles.
            mTab.setupWithViewPager(mViewPager);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_data;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_Left:
                getActivity().finish();
                break;
            case R.id.IV_Right:
                PBNavigator.getInstance().goStatistics(getActivity());
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initDisplay();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar.setTheme(1);
        mActionBar.setShowTitleItem(false);
        mActionBar.setRightImage(R.drawable.btn_history_statistics); //历史统计
        mTab = (TabLayout) findViewById(R.id.TabLayout);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        // The child manager makes the pages belong to this fragment rather than to the activity.
        mFm = getChildFragmentManager();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }

    public class DataFragPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read when the adapter is constructed, using the enclosing fragment's resources, so the
         * adapter must be built while the fragment is attached. The array needs at least as many
         * entries as there are pages, or getPageTitle throws an index exception.
         */
        private final String[] mTitles = getResources().getStringArray(R.array.DataTab);
        protected List<Fragment> mFragments;

        public DataFragPagerAdapter(FragmentManager fm, Fragment[] list) {
            super(fm);
            // Arrays.asList gives a fixed-size list, so the set of pages never changes after
            // construction.
            mFragments = Arrays.asList(list);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
