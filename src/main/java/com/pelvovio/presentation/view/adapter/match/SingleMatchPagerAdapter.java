package com.pelvovio.presentation.view.adapter.match;

import android.support.v4.app.FragmentManager;

import com.pelvovio.presentation.view.fragment.match.BaseMatchFragment;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

/**
 * The pages of one match record, in MatchRecordActivity's order: run detail, run area, playback.
 */
public class SingleMatchPagerAdapter extends CommonFragPagerAdapter<BaseMatchFragment> {

    private static final String[] TITLES = {"跑动数据", "热区图", "轨迹回放"};

    public SingleMatchPagerAdapter(FragmentManager manager, BaseMatchFragment[] fragments) {
        super(manager, fragments, TITLES);
    }
}
