package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.PickSiteActivity;
import com.pelvovio.presentation.view.activity.find.DimSearchTeamActivity;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateScheduleActivityTest extends MatchScreenTest {

    /** Hands the result the picker set back to the screen that asked for it. */
    private static void returnTo(Activity from, Activity picker) {
        ShadowActivity picked = shadowOf(picker);
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, picked.getResultCode(), picked.getResultIntent());
    }

    @Test
    public void aChallengeWithASearchedAwayTeamAndSiteIsStored() throws Exception {
        syncMyTeams();
        Team home = new Team();
        home.setId("t2001");
        home.setName("朝阳猛虎");
        PBNavigator.getInstance().goCreateMatch(caller(), home);
        final CreateScheduleActivity create = openStarted();

        create.findViewById(R.id.Item_AwayTeam).performClick();
        SelectAwayActivity away = openStarted();
        away.setResult(home);
        assertEquals("主客场不能相同", ShadowToast.getTextOfLatestToast());
        away.findViewById(R.id.searchTeam).performClick();
        DimSearchTeamActivity search = openStarted();
        EditText input = (EditText) search.findViewById(R.id.search_et);
        input.setText("海淀");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        listOf(search, 1, Team.class);
        search.handleItemClick(null, 0, 0);
        waitForText(create, "海淀雄鹰");

        create.findViewById(R.id.Item_Site).performClick();
        Activity pick = openStarted();
        pick.findViewById(R.id.IV_Right).performClick();
        SearchSiteActivity sites = (SearchSiteActivity) openStarted();
        EditText name = (EditText) sites.findViewById(R.id.searchInput);
        name.setText("球场");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        listOf(sites, 1, Site.class);
        ListView list = (ListView) sites.findViewById(R.id.content_lv);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        returnTo(pick, sites);
        returnTo(create, pick);
        waitForText(create, "朝阳公园球场");

        create.findViewById(R.id.TV_Right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.first("games", g -> "t2002".equals(g.getString("away_id"))) != null;
            }
        });
        HZHMap game = server.db.first("games", g -> "t2002".equals(g.getString("away_id")));
        assertEquals("t2001", game.getString("home_id"));
        assertEquals("4001", Store.s(game.get("site_id")));
    }
}
