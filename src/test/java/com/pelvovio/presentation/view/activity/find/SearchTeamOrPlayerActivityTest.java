/*
 * Follows the team-joining path from the home screen's third tab. Its join button opens the
 * recommended teams, which must include a team added here with two members. The list's search
 * field opens a name search that refuses empty input and matches on part of a name.
 */
package com.pelvovio.presentation.view.activity.find;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTeamOrPlayerActivityTest extends MiscScreenTest {

    @Test
    public void joiningATeamListsTheRecommendedTeamsAndSearchesThemByName() throws Exception {
        // Adds a third team whose name, like one of the teams already listed, contains 朝阳, so the
        // search below has two hits.
        server.db.add("teams", new HZHMap().put("id", "t2003").put("name", "朝阳飞鹰").put("area_code", "110100")
                .put("long_lat", "116.470,39.930").put("creator", "u1002").put("team_type", 0));
        // Two members are added, matching the 2人 looked for in the list.
        member("t2003", "u1003", "王五", "7");
        member("t2003", "u1004", "赵六", "8");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(2).performClick();
        // Clears the queue, so the next started activity is the one the join button starts.
        shadowOf(app).clearNextStartedActivities();
        home.getCurrentFragment().getView().findViewById(R.id.JoinTeamBTN).performClick();
        SearchTeamOrPlayerActivity teams = openStarted();
        waitFor(() -> screenShows(teams, "朝阳猛虎") && screenShows(teams, "海淀雄鹰") && screenShows(teams, "朝阳飞鹰"));
        assertTrue(screenShows(teams, "2人")); // the recommended teams with their member counts

        teams.findViewById(R.id.search_ll).performClick();
        DimSearchTeamActivity search = openStarted();
        EditText input = (EditText) search.findViewById(R.id.search_et);
        // Searching while the field is empty must raise the toast instead of running a query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入搜索内容");
        input.setText("朝阳");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 朝阳 matches both teams whose names contain it and not 海淀雄鹰, so the search filters on the
        // name.
        waitFor(() -> screenShows(search, "朝阳猛虎") && screenShows(search, "朝阳飞鹰"));
        assertFalse(screenShows(search, "海淀雄鹰"));
    }
}
