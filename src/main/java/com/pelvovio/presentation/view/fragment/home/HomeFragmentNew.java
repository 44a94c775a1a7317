/*
 * Builds the home screen from an action bar with a scanner button, a grid of six entry shortcuts,
 * and two child containers holding a banner fragment and a personal-data fragment. onViewCreated
 * sets these up in that order and then asks DataRefreshHelper to refresh all data. Each grid item
 * carries its icon drawable id as its click data, and the click listener switches on that same id
 * to choose a destination, so the icon array and the switch cases have to stay in step. Whether
 * the user has a team, read from TeamAccess, decides if creating a match opens the match form or
 * team creation first.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.misc.DataRefreshHelper;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.data.DataActivity;
import com.pelvovio.presentation.view.activity.nearby.NearbyActivity;
import com.pelvovio.presentation.view.activity.ranking.RankingActivity;
import com.pelvovio.presentation.view.activity.scan.ScannerActivity;
import com.pelvovio.presentation.view.fragment.ADFragment;
import com.pelvovio.presentation.view.widget.HomeEntryGrid;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;

/**
 * 首页
 */

public class HomeFragmentNew extends ActionBarFragmentBase {
    private HomeEntryGrid mGridView;
    private ViewGroup mContainerBanner;
    private ViewGroup mContainerData;

    /**
     * Receives the drawable id stored on the tapped grid entry as data, so each case label must
     * match an id in the iconRes array built in initEntryGrid.
     */
    private ItemClickListener mEntryClickListener = new ItemClickListener() {
        @Override
        public void handleItemClick(View view, int position, int data) {
            switch (data) {
                case R.drawable.ic_entry_create_match: {
                    // A user with no team is sent to team creation instead of the match form.
                    if (hasJoinTeam()) {
                        PBNavigator.getInstance().goCreateMatch(getActivity(), null);
                    } else {
                        boolean ret = PBNavigator.getInstance().goCreateTeam(getActivity());
                        // The prompt is shown only when goCreateTeam returns true, so a false
                        // result opens nothing extra and shows no toast.
                        if (ret) {
                            showToast("请先创建球队");
                        }
                    }
                    break;
                }
                case R.drawable.ic_entry_appoint_square: {
                    PBNavigator.getInstance().goAppointSquare(getActivity(), null);
                    break;
                }
                case R.drawable.ic_entry_data: {
                    startActivity(new Intent(getActivity(), DataActivity.class));
                    break;
                }
                case R.drawable.ic_entry_nearby: {
                    startActivity(new Intent(getActivity(), NearbyActivity.class));
                    break;
                }
                case R.drawable.ic_entry_ground: {
                    PBNavigator.getInstance().goPickSite(getActivity(), false, 0);
                    break;
                }
                case R.drawable.ic_entry_rank: {
                    startActivity(new Intent(getActivity(), RankingActivity.class));
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_home_new;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        mContainerBanner = (ViewGroup) findViewById(R.id.Container_Banner);
        initEntryGrid();
        mContainerData = (ViewGroup) findViewById(R.id.Container_Data);

        // The child fragment manager restores its fragments when the view is re-created, so adding
        // only when the container is empty keeps a second ADFragment or HomePersonalFragment from
        // stacking on top of the first.
        if (getChildFragmentManager().findFragmentById(R.id.Container_Banner) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.Container_Banner, new ADFragment()).commit();
        }
        if (getChildFragmentManager().findFragmentById(R.id.Container_Data) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.Container_Data, new HomePersonalFragment()).commit();
        }
        // Runs after both child fragments are queued, so they exist when the refreshed data
        // arrives.
        DataRefreshHelper.getInstance().refreshAll();
    }

    private void initActionBar() {
        mActionBar.setTheme(3);
        mActionBar.jumpStatusbar(false);
        mActionBar.setShowLeftImage(false);
        mActionBar.setShowTitle(false);
        // The view with id IV_Right is handled in onActionBarViewClicked, which opens the scanner.
        mActionBar.setRightImage(R.drawable.sl_bg_scanner);
    }

    private void initEntryGrid() {
        mGridView = (HomeEntryGrid) findViewById(R.id.EntryGridView);
        mGridView.setItemClickListener(mEntryClickListener);
        HomeEntryGrid.EntryAdapter adapter = new HomeEntryGrid.EntryAdapter();
        String[] entryName = getResources().getStringArray(R.array.EntryName);
        // The order here must match the names in R.array.EntryName, since entry i pairs name i
        // with icon i.
        int[] iconRes = new int[] {
            R.drawable.ic_entry_create_match, R.drawable.ic_entry_appoint_square, R.drawable.ic_entry_data,
            R.drawable.ic_entry_nearby, R.drawable.ic_entry_ground, R.drawable.ic_entry_rank
        };
        ArrayList<HomeEntryGrid.EntryPoint> entries = new ArrayList<>(entryName.length);
        // Bounded by the name array, so it must hold at most six names; a seventh would index past
        // iconRes.
        for (int i = 0; i < entryName.length; i++) {
            // The icon id is passed twice: once as the item's data value, which the click listener
            // switches on, and once resolved to the drawable that is displayed.
            entries.add(new HomeEntryGrid.EntryPoint(iconRes[i], getResources().getDrawable(iconRes[i]), entryName[i], null));
        }
        adapter.setData(entries);
        mGridView.setAdapter(adapter);
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_Right: {
                startActivity(new Intent(getActivity(), ScannerActivity.class));
                break;
            }
        }
    }

    /**
     * Read on each tap of the create-match entry, so it reflects the current team state held by
     * TeamAccess.
     */
    protected boolean hasJoinTeam() {
        return TeamAccess.getInstance().hasTeam();
    }

    protected Team getRecentTeam() {
        // Requests my teams with the arguments 0 and 1 and returns the first result only when the
        // count is positive; otherwise, or when the response is null, it returns null.
        TeamArrayResp teamArrayResp = TeamAccess.getInstance().getMyTeams(0, 1);
        if (teamArrayResp != null && teamArrayResp.getCount() > 0) {
            return teamArrayResp.getResult()[0];
        }
        return null;
    }
}
