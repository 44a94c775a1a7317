/*
 * Shows one side's squad for a match, with a radio group to switch between home and away records
 * when the match is a game. Record lists arrive through setRecordData, while match changes, resume
 * and becoming visible all lead to refreshData. refreshData reads the admin ids from the current
 * match, labels the two buttons and checks the home button. If that button is already checked, it
 * calls onCheckedChanged directly so the list still reloads. onCheckedChanged clears the adapter,
 * loads the chosen side with its captain id and toggles the empty panel.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.adapter.match.MatchSquadAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.List;

public class SquadMatchFragment extends BaseMatchDetailFragment
        implements ItemClickListener, RadioGroup.OnCheckedChangeListener {

    private MatchSquadAdapter mAdapter;
    private ListView mListView;

    private String mAdminId;
    private String mHomeCaptainId;
    private String mAwayCaptainId;

    private List<TeamMatchRecord> mHomeData;
    private List<TeamMatchRecord> mAwayData;
    private TeamMatch mMatch;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_squad_match;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initView() {

        mAdapter = new MatchSquadAdapter(getContext());
        mAdapter.setItemClickListener(this);

        mListView = (ListView) findViewById(R.id.content);
        mListView.setAdapter(mAdapter);

        // For a match that is not a game the switch row is hidden and no change listener is
        // registered.
        TeamMatch match = getMatch();
        if (match.isGame()) {
            ((RadioGroup) findViewById(R.id.switchTeam)).setOnCheckedChangeListener(this);
        } else {
            showView(R.id.Item_Switch, false);
        }

        initData();

    }

    private void checkEmpty() {
        // The empty panel shows when the adapter is missing or has no rows.
        boolean hasData = (mAdapter != null && mAdapter.getCount() > 0);
        findViewById(R.id.EmptyPanel).setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    @Override
    public void handleItemClick(View itemView, int viewID, int position) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Before initView creates the adapter, calls here are ignored.
        if (mAdapter == null) return;
        switch (checkedId) {
            case R.id.homeTeam:
                // Clearing first makes a side switch replace the rows instead of appending to
                // them. The notify runs even when nothing was added, so the old rows disappear.
                mAdapter.removeAll();
                if (mHomeData != null && mHomeData.size() > 0) {
                    mAdapter.setAdminId(mAdminId);
                    mAdapter.setCaptainId(mHomeCaptainId);
                    mAdapter.add(mHomeData);
                }
                mAdapter.notifyDataSetChanged();
                checkEmpty();
                break;

            case R.id.awayTeam:
                mAdapter.removeAll();
                if (mAwayData != null && mAwayData.size() > 0) {
                    mAdapter.setAdminId(mAdminId);
                    mAdapter.setCaptainId(mAwayCaptainId);
                    mAdapter.add(mAwayData);
                }
                mAdapter.notifyDataSetChanged();
                checkEmpty();
                break;
        }
    }

    @Override
    public void onMatchChanged(TeamMatch match) {
        super.onMatchChanged(match);
        setMatchData(match);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public void setMatchData(TeamMatch match) {
        initData();
    }

    @Override
    public void setTeamData(Team home, Team away) {
        refreshData();
    }

    @Override
    public void setRecordData(List<TeamMatchRecord> home, List<TeamMatchRecord> away) {
        mHomeData = home;
        mAwayData = away;
        refreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    private void initData() {
        refreshData();
    }

    private void refreshData() {
        TeamMatch match = getMatch();
        if (match == null) return;

        // Both the admin id and the home captain id take the home admin value; the away captain id
        // takes the away admin value.
        mAdminId = match.getHomeAdmin();
        mHomeCaptainId = match.getHomeAdmin();
        mAwayCaptainId = match.getAwayAdmin();
        // Before initView has created the list, only the ids are updated and no views are touched.
        if (mListView == null) return;
        ((RadioButton) findViewById(R.id.homeTeam)).setText(match.getHomeName());
        ((RadioButton) findViewById(R.id.awayTeam)).setText(match.getAwayName());
        RadioButton homeTeam = (RadioButton) findViewById(R.id.homeTeam);
        if (homeTeam != null) {
            // Checking an unchecked button reaches onCheckedChanged through the group listener. An
            // already checked button fires no change, so the handler is called directly to reload
            // the data.
            if (!homeTeam.isChecked()) {
                homeTeam.setChecked(true);
            } else {
                onCheckedChanged((RadioGroup) findViewById(R.id.switchTeam), R.id.homeTeam);
            }
        }
    }
}
