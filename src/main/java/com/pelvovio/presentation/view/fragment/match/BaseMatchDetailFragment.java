/*
 * Base for match detail fragments that read the match from a MatchInfoProvider set by the host.
 * The change, record, root-view and team hooks are empty defaults for subclasses to override.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.view.View;

import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.team.Team;
import com.torletor.presentation.view.fragment.BaseFragment;

import java.util.List;

public abstract class BaseMatchDetailFragment extends BaseFragment {

    public interface MatchInfoProvider {
        TeamMatch getMatch();
        List<TeamMatchRecord> getHomeRecords();
        List<TeamMatchRecord> getAwayRecords();
    }

    protected MatchInfoProvider mMatchProvider;

    /**
     * Returns null until setMatchInfoProvider has been called.
     */
    public TeamMatch getMatch() {
        return mMatchProvider != null ? mMatchProvider.getMatch() : null;
    }

    public void onMatchChanged(TeamMatch match) {

    }

    public void setMatchInfoProvider(MatchInfoProvider provider) {
        mMatchProvider = provider;
    }

    public void setRecordData(List<TeamMatchRecord> home, List<TeamMatchRecord> away) {

    }

    public void setRootView(View v) {

    }

    public void setTeamData(Team homeTeam, Team awayTeam) {
    }
}
