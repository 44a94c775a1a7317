/*
 * Runs the app's all-in-one search against the test backend. Each test opens a new search screen
 * through the navigator, enters a keyword, submits it with the keyboard's search action, and then
 * polls the screen until the expected team, site, player, competition or no-result text appears.
 */
package com.pelvovio.presentation.view.activity;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.SearchAllFragment;
import com.pelvovio.presentation.view.widget.RichListView;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest extends MiscScreenTest {

    /**
     * Every call starts its own screen, so one test can run several searches. Results arrive
     * later, so callers must wait on what the screen shows.
     */
    private SearchAllActivity search(String keyword) throws Exception {
        PBNavigator.getInstance().goSearchAll(caller());
        SearchAllActivity screen = openStarted();
        EditText input = (EditText) screen.findViewById(R.id.InputEdit);
        input.setText(keyword);
        // Calling onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key, which
        // is what submits the keyword.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    @Test
    public void aKeywordFindsTeamsSitesAndPlayersUnderAll() throws Exception {
        SearchAllActivity screen = search("朝阳");
        // screenShows lays the window out before it looks, so rows not yet laid out still count.
        // Both the team and the site must appear under the same search.
        waitFor(() -> screenShows(screen, "朝阳猛虎") && screenShows(screen, "朝阳公园球场"));
        SearchAllActivity players = search("李强");
        waitFor(() -> screenShows(players, "李强"));
    }

    @Test
    public void aSectionShowsThreeOfMoreResults() throws Exception {
        // Adds t2901 to t2903, named 朝阳1队 to 朝阳3队; for i = 2 that is "t2902" and "朝阳2队".
        for (int i = 1; i <= 3; i++) {
            server.db.add("teams", new HZHMap().put("id", "t290" + i).put("name", "朝阳" + i + "队"));
        }
        SearchAllActivity screen = search("朝阳");
        final List<RichListView> teams = new ArrayList<RichListView>();
        // Walks the screen's fragments and reads the sections in the SearchAllFragment's Container
        // as RichListViews, keeping the one titled 球队. The null checks let the poll return false
        // while the fragment or its view does not exist yet.
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                ViewGroup sections = f instanceof SearchAllFragment && f.getView() != null ? (ViewGroup) f.getView().findViewById(R.id.Container) : null;
                for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
                    RichListView section = (RichListView) sections.getChildAt(i);
                    if ("球队".equals(section.TitleView.getText().toString())) {
                        teams.add(section);
                    }
                }
            }
            return !teams.isEmpty();
        });
        assertEquals(3, teams.get(0).ListView.getAdapter().getCount()); // of the four teams found
    }

    @Test
    public void aKeywordFindsCompetitions() throws Exception {
        SearchAllActivity screen = search("北京业余");
        // Waits for the competition's season title to show under the keyword.
        waitFor(() -> screenShows(screen, "2026赛季"));
    }

    @Test
    public void aKeywordWithoutResultsSaysSo() throws Exception {
        SearchAllActivity screen = search("不存在的名字");
        // A keyword that matches nothing must bring up the no-result text.
        waitFor(() -> screenShows(screen, "暂无相关结果"));
    }
}
