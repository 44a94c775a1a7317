/*
 * Shows the user's teams as swipeable pages and offers create and join buttons for when there are
 * none. initParams loads the locally stored teams into mData and subscribes to team-refresh
 * events. initView builds the pager adapter from that list, so initParams must run before it.
 * handle swaps in the teams carried by each refresh event and toggles between the pager and the
 * no-team panel. onItemClick maps a page position back to a team through the same mData list.
 * TeamItem is a page view that shows one team's name and badge.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.find.SearchTeamOrPlayerActivity;
import com.pelvovio.presentation.view.adapter.HomeTeamPagerAdapter;
import com.pelvovio.presentation.view.widget.ViewPagerDot;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTeamFragment extends BaseFragment implements HomeTeamPagerAdapter.OnItemClickListener,
        EventHandler, View.OnClickListener {

    private ViewPager mContainer;
    private HomeTeamPagerAdapter mPagerAdapter;
    /**
     * List shared with the pager adapter; onItemClick indexes it by page position, so handle
     * replaces it and the adapter data together.
     */
    private List<Team> mData;
    private View mNoTeamLayout;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home_team;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initParams() {
        Team[] teams = TeamMatchHelper.getLocalTeam().getResult();
        // Arrays.asList returns a fixed-size list backed by the teams array.
        mData = Arrays.asList(teams);
        // Paired with the unregister call in onDestroy.
        AppEventHub.getInstance().register(this, PBEvent.TYPE_REFRESH_TEAM);
    }

    @Override
    protected void initView() {
        mContainer = (ViewPager) findViewById(R.id.Container);
        mPagerAdapter = new HomeTeamPagerAdapter(mData, this);
        mContainer.setAdapter(mPagerAdapter);
        new ViewPagerDot(mContainer);
        mNoTeamLayout = findViewById(R.id.noTeamLayout_fl);

        findViewById(R.id.createTeam_btn).setOnClickListener(this);
        findViewById(R.id.joinTeam_btn).setOnClickListener(this);
    }

    @Override
    public int handle(Event msg) {
        switch (msg.Type) {
            case PBEvent.TYPE_REFRESH_TEAM:
                // Teams come as a parcelable array under the "home_team" key of the event extras;
                // a missing key gives null.
                Team[] teams = (Team[]) msg.getExtra().getParcelableArray("home_team");
                // A non-empty array shows the pager, and a null or empty array shows the
                // create/join panel instead.
                if (teams != null && teams.length > 0) {
                    mNoTeamLayout.setVisibility(View.GONE);
                    mContainer.setVisibility(View.VISIBLE);
                } else {
                    mContainer.setVisibility(View.GONE);
                    mNoTeamLayout.setVisibility(View.VISIBLE);
                }
                // Null becomes an empty list so that mData is never null: 3 teams give 3 pages,
                // while null gives 0 pages and the panel.
                mData = teams != null ? Arrays.asList(teams) : new ArrayList<Team>();
                mPagerAdapter.setData(mData);
                // The notify call must follow setData so the pager re-reads the page count.
                mPagerAdapter.notifyDataSetChanged();
                break;
        }
        // Returns 0 for every event type.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the hub from delivering refresh events to a destroyed fragment.
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        PBNavigator.getInstance().goTeamDetail(getActivity(), mData.get(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createTeam_btn:
                PBNavigator.getInstance().goCreateTeam(getActivity());
                break;
            case R.id.joinTeam_btn:
                SearchTeamOrPlayerActivity.startActivity(getContext(), 1);
                break;
        }
    }

    /**
     * Page view that inflates layout_home_team into itself, attaching it as its own children, and
     * caches the name and badge views.
     */
    public static class TeamItem extends FrameLayout {

        private TextView mTeamName;
        private ImageView mTeamBadge;

        public TeamItem(Context context) {
            // Both shorter constructors chain to the three-argument one, with null attrs and a
            // defStyleAttr of 0.
            this(context, null);
        }

        public TeamItem(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TeamItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(context).inflate(R.layout.layout_home_team, this, true);
            mTeamName = (TextView) findViewById(R.id.name);
            mTeamBadge = (ImageView) findViewById(R.id.teamBadge);
        }

        public void setData(Team team) {
            mTeamName.setText(team.getName());
            GlideUtil.displayRoundImage(team.getBadge(), 6, mTeamBadge);
        }
    }
}
