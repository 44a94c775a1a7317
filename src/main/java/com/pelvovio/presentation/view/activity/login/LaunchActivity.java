/*
 * Hosts the launch intro screen. onCreate inflates the layout, binds the ViewPager and fills it
 * through LaunchPagerAdapter with a single LaunchFragOne page. While the activity is alive it is
 * registered on AppEventHub as an EventHandler. When the hub delivers an event to handle, the
 * activity finishes, and onDestroy removes the registration.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.presentation.view.activity.login.launch.LaunchFragOne;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen with a pager of intro pages. It closes itself when TYPE_ENTER_HOME is posted on
 * AppEventHub.
 */
public class LaunchActivity extends BaseActivity implements EventHandler {

    private ViewPager mPager;
    private FragmentManager mManager;
    private LaunchPagerAdapter mAdapter;

    /**
     * Static entry point that starts the activity with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViewModel() {

    }

    @Nullable
    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initView();
        initPager();
        // Registers only for TYPE_ENTER_HOME. The matching unregister in onDestroy stops the hub
        // from holding this activity after it is destroyed.
        AppEventHub.getInstance().register(this, AppEvent.TYPE_ENTER_HOME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    /**
     * Must run before initPager, which reads both mPager and mManager.
     */
    private void initView() {
        mPager = (ViewPager) findViewById(R.id.launch_view_pager);
        mManager = getSupportFragmentManager();
    }

    /**
     * Builds the page list, wraps it in the adapter and shows the first page; with one fragment
     * the pager has a single page at index 0.
     */
    protected void initPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new LaunchFragOne());
        mAdapter = new LaunchPagerAdapter(mManager,fragments);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
    }

    /**
     * Finishes on every delivered event without checking its type, so the register call alone
     * limits this to TYPE_ENTER_HOME. Returns 0 in all cases.
     */
    @Override
    public int handle(Event event) {
        finish();
        return 0;
    }

    /**
     * Serves pages straight from the list given at construction, so getCount and getItem reflect
     * that list; a position outside it would throw from List.get.
     */
    private class LaunchPagerAdapter extends FragmentPagerAdapter{

        private List<Fragment> mFragmentList;

        public LaunchPagerAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.mFragmentList = list;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }

}
