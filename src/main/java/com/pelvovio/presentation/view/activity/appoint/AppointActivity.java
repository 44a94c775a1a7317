/*
 * Shows three appointment lists (team, recruit, personal) as swipeable pages under a tab strip.
 * onCreate builds a pager adapter over the fixed fragment array and the Appoint_Tab titles, then
 * binds the tabs to the pager so tab taps and swipes stay in sync.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.appoint.BaseAppointFragment;
import com.pelvovio.presentation.view.fragment.appoint.PersonalAppointFragment;
import com.pelvovio.presentation.view.fragment.appoint.RecruitAppointFragment;
import com.pelvovio.presentation.view.fragment.appoint.TeamAppointFragment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

public class AppointActivity extends ActionBarActivityBase
{
    /**
     * Passed to the pager adapter together with the Appoint_Tab titles, so keep both in the same
     * order.
     */
    private BaseAppointFragment[] mFragments = new BaseAppointFragment[] {
            new TeamAppointFragment(),
            new RecruitAppointFragment(),
            new PersonalAppointFragment() };

    private ViewPager mViewPager;
    private TabLayout mTab;

    @Override
    protected IViewModel getViewModel() {
        // No view model backs this screen; all list state lives in the fragments.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Info", "Create : " + this.getClass().getSimpleName());

        setContentView(R.layout.activity_appoint);

        mActionBar.setTheme(2);
        mActionBar.setBackgroundColor(0xff00ff00);

        mViewPager = (ViewPager)findViewById(R.id.ViewPager);
        mTab = (TabLayout)findViewById(R.id.TabLayout);

        CommonFragPagerAdapter<BaseAppointFragment> adapter = new CommonFragPagerAdapter<BaseAppointFragment>(getSupportFragmentManager(),
            mFragments, getResources().getStringArray(R.array.Appoint_Tab));
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all three fragments alive while swiping, so none
        // of them rebuilds when revisited.
        mViewPager.setOffscreenPageLimit(mFragments.length);

        // Must run after setAdapter, because the tabs are built from the pager's adapter.
        mTab.setupWithViewPager(mViewPager);
    }
}
