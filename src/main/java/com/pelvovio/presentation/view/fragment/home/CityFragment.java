/*
 * Home tab that shows the current city as the action bar title, a banner child fragment, and
 * shortcut items that open the various feature screens. The region is read from RuntimeContext at
 * view creation. Choosing a city in SelectRegionActivity and receiving a CITY_SWITCHED event from
 * AppEventHub both go through updateRegion, which retitles the bar and refreshes the banner. When
 * the fragment itself stores a region, mSelfChangeRegion makes the next CITY_SWITCHED event be
 * consumed without updating a second time. The list holds an empty adapter with all content in its
 * header, so pull-to-refresh only refreshes the banner and closes the indicator after a delay.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.competition.CompetitionActivity;
import com.pelvovio.presentation.view.activity.nearby.JudgeActivity;
import com.pelvovio.presentation.view.activity.ranking.RankingActivity;
import com.pelvovio.presentation.view.fragment.ChoiceBannerFragment;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.FragmentUtils;
import com.torletor.utils.ISessionSensitive;
import com.widget.pulltorefresh.XListView;

public class CityFragment extends ActionBarFragmentBase implements View.OnClickListener, EventHandler, ISessionSensitive, XListView.IXListViewListener {
    /**
     * Request code that onActivityResult matches to recognise the city picker's result.
     */
    private static final int REQUEST_REGION = 100;
    private XListView mListView;
    private ChoiceBannerFragment mOfficialActivityFragment;
    //用于标识选择区域导致的区域变化不需要再刷新
    private boolean mSelfChangeRegion = false;

    /**
     * May be null when no region is available. It is passed as-is to the square navigators.
     */
    private FullRegion mRegion;

    /**
     * On a self change, a non-null region is stored globally and the flag is set, so the resulting
     * CITY_SWITCHED event is skipped. The banner is refreshed in every case once it exists.
     */
    protected void notifyRegionChanged(FullRegion region, boolean selfChange) {
        if (selfChange) {
            if (region != null) {
                RuntimeContext.getInstance().setRegion(region);
            }
            mSelfChangeRegion = true;
        }
        if (mOfficialActivityFragment != null) {
            mOfficialActivityFragment.refresh();
        }
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.Item_Title:
                FullRegion locRegion = ConvertUtil.getLocatedRegion();
                // Passes the current city name and the located city name to the picker, or null
                // for either when unknown.
                SelectRegionActivity.start(getActivity(), REQUEST_REGION, mRegion == null ? null : mRegion.cityName,
                        locRegion != null ? locRegion.cityName : null, false);
                break;
            case R.id.IV_Left:
                PBNavigator.getInstance().goSearchAll(getActivity());
                break;
            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel is read as a chosen city. It is wrapped in a FullRegion
        // with only the city set and applied as a self change, so it is saved to RuntimeContext.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_REGION:
                    City city = data.getParcelableExtra("city");
                    updateRegion(new FullRegion(null, city, null), true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AppointSquareItem:
                PBNavigator.getInstance().goAppointSquare(getActivity(), mRegion);
                break;
            case R.id.CompetitionItem:
                startActivity(new Intent(getActivity(), CompetitionActivity.class));
                break;
            case R.id.TeamItem:
                PBNavigator.getInstance().goNearBy(getActivity(), 4);
                break;
            case R.id.PlayerItem:
                PBNavigator.getInstance().goNearBy(getActivity(), 2);
                break;
            case R.id.RankItem:
                startActivity(new Intent(getActivity(), RankingActivity.class));
                break;
            case R.id.SiteItem:
                PBNavigator.getInstance().goPickSite(getActivity(), false, 0, 0);
                break;
            case R.id.JudgeItem:
                startActivity(new Intent(getActivity(), JudgeActivity.class));
                break;
            case R.id.WantItem:
                PBNavigator.getInstance().goWantSquare(getActivity(), mRegion);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.refresh_container_with_actionbar;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public int handle(Event event) {
        // Always returns 0. Only CITY_SWITCHED is handled.
        switch (event.Type) {
            // region changed event
            case PBEvent.CITY_SWITCHED:
                // The first switch event after a self change only clears the flag. Other switches
                // reload the region from RuntimeContext with selfChange false, so it is not
                // written back.
                if (mSelfChangeRegion) {
                    mSelfChangeRegion = false;
                } else {
                    updateRegion(RuntimeContext.getInstance().getRegion(), false);
                }
                break;
        }
        return 0;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is stopped 200 ms after the banner refresh starts, and only when
        // the banner fragment exists.
        if (mOfficialActivityFragment != null) {
            mOfficialActivityFragment.refresh();
            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                @Override
                public void run() {
                    stopRefreshView();
                }
            }, 200L);
        }
    }

    @Override
    public void onSessionChange() {
        // A session change is handled exactly like a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = mActionBar;
        actionBar.jumpStatusbar();
        actionBar.setLeftImage(R.drawable.ic_search);
        View left = actionBar.findViewById(R.id.IV_Left);
        if (left != null) {
            // The search icon gets 10 dp padding on every side and a white tint.
            int p = getResources().getDimensionPixelSize(R.dimen.dp_10);
            left.setPadding(p, p, p, p);
            ((ImageView) left).setColorFilter(Color.WHITE);
        }
        TextView title = (TextView) actionBar.findViewById(R.id.TV_Title);
        Resources resources = view.getContext().getResources();
        int wh = resources.getDimensionPixelSize(R.dimen.dp_15);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the arrow is
        // bounded to a 15 dp square first.
        Drawable drawable = resources.getDrawable(R.drawable.ic_arrow_down_white);
        drawable.setBounds(0, 0, wh, wh);
        title.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_5));
        title.setCompoundDrawables(null, null, drawable, null);

        // When no region is stored globally, one is built through createRegionByName and saved, if
        // the result is not null.
        FullRegion region = RuntimeContext.getInstance().getRegion();
        if (region == null) {
            region = RuntimeContext.getInstance().createRegionByName(null, true);
            if (region != null) {
                RuntimeContext.getInstance().setRegion(region);
            }
        }
        // Runs before initHeader creates the banner, so on first creation no banner refresh
        // happens here, only the title update.
        updateRegion(region, false);

        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        // The empty adapter gives the list no rows, so the header alone carries the content and
        // pull-to-refresh still works.
        mListView.setAdapter(EmptyAdapter.getInstance());

        initHeader(mListView);

        // Registration comes last, after the region is set up, and is undone in onDestroy.
        AppEventHub.getInstance().register(this, PBEvent.CITY_SWITCHED);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards visibility to the banner child so it follows this tab's visibility.
        if (mOfficialActivityFragment != null) {
            mOfficialActivityFragment.setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            FragmentActivity fragmentActivity = getActivity();
            // On becoming visible inside HomeActivity, the activity is asked to check location.
            if (fragmentActivity instanceof HomeActivity) {
                ((HomeActivity) fragmentActivity).checkLocating();
            }
        }
    }

    private void initHeader(ListView listView) {
        listView.addHeaderView(LayoutInflater.from(listView.getContext()).inflate(R.layout.header_city_frag, null));
        FragmentManager fragmentManager = getChildFragmentManager();
        // A banner restored by the fragment manager is reused so a second copy is not added.
        // Otherwise a new one is created and committed into Container_Banner. setScope returns the
        // fragment itself.
        ChoiceBannerFragment choiceBannerFragment = FragmentUtils.getSavedFragment(fragmentManager, ChoiceBannerFragment.class);
        if(choiceBannerFragment != null) {
            mOfficialActivityFragment = choiceBannerFragment.setScope("game");
        } else {
            mOfficialActivityFragment = new ChoiceBannerFragment().setScope("game");
            fragmentManager.beginTransaction().add(R.id.Container_Banner, mOfficialActivityFragment).commit();
        }
        // 640 / 280f is evaluated in float, giving about 2.286. Integer division would give 2.
        ConvertUtil.adjustViewFitScreenWidth(findViewById(R.id.Container_Banner), 640 / 280f);
        findViewById(R.id.AppointSquareItem).setOnClickListener(this);
        findViewById(R.id.CompetitionItem).setOnClickListener(this);
        findViewById(R.id.WantItem).setOnClickListener(this);
        findViewById(R.id.TeamItem).setOnClickListener(this);
        findViewById(R.id.PlayerItem).setOnClickListener(this);
        findViewById(R.id.RankItem).setOnClickListener(this);
        findViewById(R.id.SiteItem).setOnClickListener(this);
        findViewById(R.id.JudgeItem).setOnClickListener(this);
    }

    private void stopRefreshView() {
        // Posted to the UI thread because it runs from ThreadExecutor's delayed task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    /**
     * The region is stored even when null, but the title changes only for a non-null region once
     * the action bar exists.
     */
    private void updateRegion(FullRegion region, boolean selfChange) {
        mRegion = region;
        if (region != null && mActionBar != null) {
            mActionBar.setTitle(region.cityName);
        }
        notifyRegionChanged(mRegion, selfChange);
    }

}
