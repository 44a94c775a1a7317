/*
 * Shows a team's schedule on two pages inside a ViewPager, with two tab views kept in step with
 * the pager. The team id comes from the "id" extra and is handed to both fragments. Four activity
 * events from AppEventHub make both fragments refresh, from registration in onCreate until
 * onDestroy.
 */
package com.pelvovio.presentation.view.activity.team;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.presentation.view.fragment.BaseTeamScheduleFragment;
import com.pelvovio.presentation.view.fragment.TeamScheduleFragment;
import com.pelvovio.presentation.view.fragment.TeamScheduleListFragment;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

/*
*球队赛事表
 */
public class TeamScheduleActivity extends ActionBarActivityBase implements EventHandler {
    /**
     * Built in the constructor, with index 0 TeamScheduleFragment and index 1
     * TeamScheduleListFragment, in the same order as the pager pages and the tab titles in
     * onCreate.
     */
    private BaseTeamScheduleFragment[] mFragments;

    private View mCurrentTab;
    private ViewPager mViewPager;
    private String mTeamId;

    public TeamScheduleActivity() {
        mFragments = new BaseTeamScheduleFragment[2];
        mFragments[0] = new TeamScheduleFragment();
        mFragments[1] = new TeamScheduleListFragment();
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case PBEvent.ACTIVITY_CREATED:
            case PBEvent.ACTIVITY_FINISHED:
            case PBEvent.ACTIVITY_CANCELED:
            case PBEvent.ACTIVITY_INFO_CHANGED:
                // Each of the listed events refreshes both fragments, whichever page is visible;
                // other event types do nothing.
                for (BaseTeamScheduleFragment fragment : mFragments) {
                    fragment.refresh();
                }
                break;
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.TabView1:
            case R.id.TabView2:
                // Reselecting the current tab returns early. This also ends a loop: setCurrentItem
                // fires onPageSelected, which calls onClick with the same tab, now mCurrentTab, so
                // that second call stops here.
                if (v == mCurrentTab) return;
                if (mCurrentTab != null) {
                    mCurrentTab.setSelected(false);
                }

                v.setSelected(true);
                mCurrentTab = v;

                switch (mCurrentTab.getId()) {
                    case R.id.TabView1:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.TabView2:
                        mViewPager.setCurrentItem(1);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state is not passed to the base class, so nothing is restored from it and the
        // pager uses the two fragments built by this instance.
        super.onCreate(null);
        setContentView(R.layout.activity_team_schedule);
        mTeamId = getIntent().getStringExtra("id");

        // Without a team id the screen shows a toast and finishes before the fragments, the pager
        // or the event registration are set up.
        if (TextUtils.isEmpty(mTeamId)) {
            showToast("无效的球队信息");
            finish();
            return;
        }

        setTitle(R.string.Title_TeamSchedule);

        for (BaseTeamScheduleFragment fragment : mFragments) {
            fragment.setTeamId(mTeamId);
        }

        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        CommonFragPagerAdapter adapter = new CommonFragPagerAdapter<>(getSupportFragmentManager(), mFragments, new String[]{"日历", "列表"});
        mViewPager.setAdapter(adapter);

        // Selects the first tab by hand. The page listener is added only afterwards, so this call
        // just marks TabView1 and moves the pager to page 0.
        onClick(findViewById(R.id.TabView1));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                View v = position == 0 ? findViewById(R.id.TabView1) : findViewById(R.id.TabView2);
                onClick(v);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AppEventHub.getInstance().register(this, PBEvent.ACTIVITY_CREATED, PBEvent.ACTIVITY_CANCELED, PBEvent.ACTIVITY_FINISHED,
                PBEvent.ACTIVITY_INFO_CHANGED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }
}
