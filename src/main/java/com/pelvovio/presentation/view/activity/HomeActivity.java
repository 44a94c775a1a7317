/*
 * Runs the five-tab home screen: the tab fragments sit in a pager whose page is set from the
 * bottom bar, starting on the home tab or on the tab saved in the instance state. A location
 * listener is registered in onCreate and removed in onDestroy; while the city tab is showing, each
 * update runs checkLocating, which asks at most once per RuntimeContext flag whether to switch to
 * the located city. Login and logout reach every tab that implements ISessionSensitive, and login
 * also refreshes all data.
 */
package com.pelvovio.presentation.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.branebex.bean.FullRegion;
import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.misc.DataRefreshHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.activity.find.FriendsCircleFragment;
import com.pelvovio.presentation.view.fragment.MeFragment;
import com.pelvovio.presentation.view.fragment.RecentMessageFragmentRefreshable;
import com.pelvovio.presentation.view.fragment.home.CityFragment;
import com.pelvovio.presentation.view.fragment.home.MainFragment;
import com.pelvovio.presentation.view.widget.BottomBarLayout;
import com.pelvovio.presentation.view.widget.BottomItemView;
import com.pelvovio.presentation.view.widget.ControlScrollViewPager;
import com.pelvovio.presentation.viewmodel.home.HomeModel;
import com.torletor.location.AbsLocationProvider;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.FragmentUtils;
import com.torletor.utils.ISessionSensitive;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

/**
 * 首页：城市、发现、主页、消息、我的五个标签页
 */
public class HomeActivity extends BaseActivity implements HomeModel.IObserver, BottomBarLayout.OnItemSelectedListener {

    /**
     * Index of MainFragment in mFragments: City 0, FriendsCircle 1, Main 2, messages 3, Me 4.
     */
    private static final int TAB_HOME = 2;

    private HomeModel mModel;
    private ControlScrollViewPager mViewPager;
    private BottomBarLayout mBottomBar;
    /**
     * Same order as the pager pages and the bottom bar positions, so getCurrentItem indexes it
     * directly.
     */
    private Fragment[] mFragments;

    private final AbsLocationProvider.DLocationListener mLocationListener = new AbsLocationProvider.DLocationListener() {
        @Override
        public void onLocationChanged(DLocation loc) {
            // Fragments and the dialog are only touched from the UI thread, whatever thread
            // delivers the update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentFragment() instanceof CityFragment) {
                        checkLocating();
                    }
                }
            });
        }
    };

    /**
     * 每次启动只检查一次：定位到的城市与当前城市不同时询问是否切换
     */
    public void checkLocating() {
        RuntimeContext context = RuntimeContext.getInstance();
        // The flag lives in RuntimeContext rather than in this activity, so a recreated
        // HomeActivity does not ask again.
        if (context.hasCheckedCity() || isFinishing()) {
            return;
        }
        DLocation location = LocationService.getInstance().getLastLocationIgnoreDefault();
        // Without a fix yet, the location listener checks again when one arrives.
        if (location == null || !location.isValid()) {
            return;
        }
        // Set before the cities are compared, so a same-city result or a dismissed dialog also
        // uses up the one check.
        context.setCityChecked(true);

        final FullRegion located = ConvertUtil.getLocatedRegion(location);
        FullRegion current = context.getRegion();
        // No prompt when the location maps to no region or code, or when the code matches the
        // current region; with no current region and a located code, the prompt shows.
        if (located == null || TextUtils.isEmpty(located.cityCode)
                || (current != null && TextUtils.equals(located.cityCode, current.cityCode))) {
            return;
        }

        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                if (v.getId() == R.id.confirmLayout) {
                    // Only the confirm button switches the region; any other click just closes the
                    // dialog.
                    RuntimeContext.getInstance().setRegion(located);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, getString(R.string.home_switch_city, located.cityName));
        dialog.setText(R.id.confirm_tv, getString(R.string.home_switch_city_sure));
        dialog.setText(R.id.cancel_tv, getString(R.string.home_switch_city_cancel));
        dialog.show();
    }

    /**
     * The tabs start some screens through this activity (the city tab's region choice); their
     * results go on to the tab shown. Results of a fragment's own requests reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts a nonzero index in the upper 16 bits of requests
        // started by a fragment, for example 65537 for a fragment's code 1. Only requests started
        // by this activity have zero there, and only those are forwarded by hand.
        if ((requestCode >> 16) == 0 && getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    public Fragment getCurrentFragment() {
        // Both are null until onCreate has set them up.
        if (mFragments == null || mViewPager == null) {
            return null;
        }
        return mFragments[mViewPager.getCurrentItem()];
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        RuntimeContext.getInstance().setHomeActivity(this);
        RuntimeContext.getInstance().delayInit();

        mModel = new HomeModel(this);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments restored after recreation are reused so that no second set is added.
        Fragment[] fragments = FragmentUtils.getSavedFragments(fm, CityFragment.class, FriendsCircleFragment.class,
                MainFragment.class, RecentMessageFragmentRefreshable.class, MeFragment.class);
        // Null means no saved set was found, so a fresh set is built in pager order.
        if (fragments == null) {
            fragments = new Fragment[]{new CityFragment(), new FriendsCircleFragment(), new MainFragment(),
                    new RecentMessageFragmentRefreshable(), new MeFragment()};
        }
        mFragments = fragments;

        mViewPager = (ControlScrollViewPager) findViewById(R.id.ViewPager);
        mViewPager.setScroll(false);
        // A limit equal to the tab count keeps all five pages alive, so switching tabs never
        // rebuilds them.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mViewPager.setAdapter(new CommonFragPagerAdapter<>(fm, fragments));

        mBottomBar = (BottomBarLayout) findViewById(R.id.BottomBar);
        mBottomBar.setItemSelectedListener(this);
        // Reads the "tab" key written in onSaveInstanceState; a fresh start opens the home tab.
        mBottomBar.setSelectItem(savedInstanceState == null ? TAB_HOME : savedInstanceState.getInt("tab", TAB_HOME));

        LocationService.getInstance().addListener(mLocationListener);
        mModel.checkUpdateWeibo();
        DataRefreshHelper.getInstance().refreshAll();
    }

    @Override
    protected void onDestroy() {
        LocationService.getInstance().removeListener(mLocationListener);
        super.onDestroy();
    }

    @Override
    protected void onLogin() {
        // The tabs hear about the new session before the posted refresh runs.
        notifySessionChange();
        // Posted: the login event comes before RuntimeContext has opened the user's database.
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                DataRefreshHelper.getInstance().refreshAll();
            }
        });
    }

    @Override
    protected void onLogout() {
        notifySessionChange();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mViewPager.getCurrentItem());
    }

    /**
     * The pager jumps to the chosen position without a scroll animation.
     */
    @Override
    public void onSelected(BottomItemView view, int postion) {
        // The city tab checks the located city itself when it becomes visible.
        mViewPager.setCurrentItem(postion, false);
    }

    private void notifySessionChange() {
        // Only tabs that implement ISessionSensitive are told; the others keep their state.
        for (Fragment fragment : mFragments) {
            if (fragment instanceof ISessionSensitive) {
                ((ISessionSensitive) fragment).onSessionChange();
            }
        }
    }
}
