/*
 * Hosts a HistoryMatchFragment for one team match passed in the intent, and serves that match to
 * the fragment as its MatchInfoProvider. onCreate reads the match and sets the title from the two
 * team names. It then either reuses a fragment the framework restored into the container or adds a
 * new one.
 */
package com.pelvovio.presentation.view.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.presentation.view.fragment.match.BaseMatchDetailFragment;
import com.pelvovio.presentation.view.fragment.match.HistoryMatchFragment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

public class TeamFightHistoryActivity extends ActionBarActivityBase implements BaseMatchDetailFragment.MatchInfoProvider {

    private HistoryMatchFragment mFragment = new HistoryMatchFragment();
    private TeamMatch mMatch;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_fight_history);

        TeamMatch m = getIntent().getParcelableExtra("data");
        // Without a match there is nothing to show. Returning after finish keeps the title code
        // from reading a null match.
        if (m == null) {
            finish();
            return;
        }

        mMatch = m;
        setTitle(m.getHomeName() + " VS " + m.getAwayName());
        // After recreation the fragment manager already holds the old fragment in the container,
        // so it is reused instead of adding a second one. The provider is set again because the
        // restored instance is not the one created in the field initializer.
        Object restored = getSupportFragmentManager().findFragmentById(R.id.Container);
        boolean isRestored = restored instanceof HistoryMatchFragment;
        if (isRestored) {
            mFragment = (HistoryMatchFragment) restored;
        }
        mFragment.setMatchInfoProvider(this);

        if (!isRestored) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.Container, mFragment)
                    .commit();
        }
    }

    @Override
    public TeamMatch getMatch() {
        return mMatch;
    }

    @Override
    public List<TeamMatchRecord> getHomeRecords() {
        return null;
    }

    @Override
    public List<TeamMatchRecord> getAwayRecords() {
        return null;
    }

}
