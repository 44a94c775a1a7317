/*
 * Checks both pages of the ranking screen against MatchScreenTest's seeded server: the member
 * list's nickname order, and the team list's match count.
 */
package com.pelvovio.presentation.view.activity.ranking;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.pelvovio.R;

import com.pelvovio.data.bean.others.MemberRankingInfo;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.MatchScreenTest;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest extends MatchScreenTest {

    @Test
    public void playersAreRankedByMatchCountAndTeamsAreListed() throws Exception {
        // Adds one more match record, for u1002, before the screen is built, so the server counts
        // it in the ranking it returns.
        server.db.add("matchrecords", new HZHMap().put("id", 9002L).put("user_id", "u1002").put("distance", 500)
                .put("duration", 300).put("max_velocity", 5));
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();

        // Finds the list whose adapter holds MemberRankingInfo items; the order of the first two
        // entries is the ranking under test.
        Adapter players = listOf(ranking, 2, MemberRankingInfo.class);
        assertEquals("张伟", ((MemberRankingInfo) players.getItem(0)).getNickname());
        assertEquals("李强", ((MemberRankingInfo) players.getItem(1)).getNickname());
        ((ViewPager) ranking.findViewById(R.id.ViewPager)).setCurrentItem(1);
        Adapter teams = listOf(ranking, 2, Team.class);
        // Builds the first row directly from the adapter, with the pager as parent, so its match
        // count text can be read without laying out the list.
        View row = teams.getView(0, null, (ViewGroup) ranking.findViewById(R.id.ViewPager));
        assertEquals("1", ((TextView) row.findViewById(R.id.team_match_count)).getText().toString()); // the seeded friendly
    }
}
