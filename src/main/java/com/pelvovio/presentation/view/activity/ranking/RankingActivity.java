/*
 * Shows two ranking pages, players then teams, in a pager whose tabs are linked to a TabLayout and
 * labelled with each fragment's own title.
 */
package com.pelvovio.presentation.view.activity.ranking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.ranking.BaseRankFragment;
import com.pelvovio.presentation.view.fragment.ranking.PlayerRankFragment;
import com.pelvovio.presentation.view.fragment.ranking.TeamRankFragment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

/**
 * Player and team rankings of the current region, one tab each.
 */
public class RankingActivity extends ActionBarActivityBase {

    @Override
    protected IViewModel getViewModel() {
        // No view model: each page does its own loading.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        setTitle(R.string.city_item_rank);

        BaseRankFragment[] fragments = {new PlayerRankFragment(), new TeamRankFragment()};
        String[] titles = new String[fragments.length];
        // Titles are filled in fragment order, so tab i carries the label of fragment i.
        for (int i = 0; i < fragments.length; i++) {
            titles[i] = fragments[i].getTitle().toString();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
        // The adapter takes the pages and labels as two parallel arrays of the same length.
        viewPager.setAdapter(new CommonFragPagerAdapter<>(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.TabLayout)).setupWithViewPager(viewPager);
    }
}
