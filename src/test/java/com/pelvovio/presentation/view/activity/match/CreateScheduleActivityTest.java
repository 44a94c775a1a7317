/*
 * Creates matches and drills on the create-schedule screen and reads the stored game rows back
 * from the stub store. The away-team and site pickers are separate screens started for a result.
 * returnTo hands each of their results back by hand, innermost screen first. Time pickers are
 * dialogs, driven through pickYearsAhead. create() is the shared start for the later tests: it
 * opens the screen for home team t2001 after syncing the user's teams. drillPage switches that
 * screen to its drill page.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.PickSiteActivity;
import com.pelvovio.presentation.view.activity.find.DimSearchTeamActivity;
import com.pelvovio.presentation.view.fragment.match.CreateDrillFragment;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateScheduleActivityTest extends MatchScreenTest {

    /** Hands the result the picker set back to the screen that asked for it. */
    private static void returnTo(Activity from, Activity picker) {
        ShadowActivity picked = shadowOf(picker);
        // This is the request the asking screen started. receiveResult needs it to pair the
        // picker's result with that request.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, picked.getResultCode(), picked.getResultIntent());
    }

    /** Taps a site row, opens the site search from the map and picks the site found for "球场". */
    private void pickSite(Activity create, View row) throws Exception {
        row.performClick();
        // The row opens a map screen, and that screen's right icon leads on to the site search.
        Activity pick = openStarted();
        pick.findViewById(R.id.IV_Right).performClick();
        SearchSiteActivity sites = (SearchSiteActivity) openStarted();
        EditText name = (EditText) sites.findViewById(R.id.searchInput);
        name.setText("球场");
        // The keyboard's search action runs the query, and listOf then waits for its single
        // result.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        listOf(sites, 1, Site.class);
        ListView list = (ListView) sites.findViewById(R.id.content_lv);
        // A ListView position counts header views, so getHeaderViewsCount() is the position of the
        // first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Results go back innermost first. The search's pick must reach the map screen before the
        // map screen's result can reach the create screen.
        returnTo(pick, sites);
        returnTo(create, pick);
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
        // Offering the home team as the away team is refused with a toast.
        away.setResult(home);
        assertEquals("主客场不能相同", ShadowToast.getTextOfLatestToast());
        away.findViewById(R.id.searchTeam).performClick();
        DimSearchTeamActivity search = openStarted();
        EditText input = (EditText) search.findViewById(R.id.search_et);
        input.setText("海淀");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        listOf(search, 1, Team.class);
        // Picks the first search result, then waits until its name shows on the create screen.
        search.handleItemClick(null, 0, 0);
        waitForText(create, "海淀雄鹰");

        pickSite(create, create.findViewById(R.id.Item_Site));
        waitForText(create, "朝阳公园球场");
        // The start is one year ahead and the end two years ahead, so the end is after the start
        // and both lie in the future.
        pickYearsAhead(create.findViewById(R.id.Item_StartTime), 1);
        pickYearsAhead(create.findViewById(R.id.Item_EndTime), 2);

        create.findViewById(R.id.TV_Right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Skipping game 9101 leaves only the row this test created.
                return server.db.first("games", g -> "t2002".equals(g.getString("away_id")) && !"9101".equals(g.getString("id"))) != null;
            }
        });
        HZHMap game = server.db.first("games", g -> "t2002".equals(g.getString("away_id")) && !"9101".equals(g.getString("id"))); // not the seeded one
        assertEquals("t2001", game.getString("home_id"));
        // 4001 is the site the search for 球场 returned, which shows on screen as 朝阳公园球场.
        assertEquals("4001", Store.s(game.get("site_id")));
        assertEquals(0, game.getInt("status", -1)); // it waits for 海淀雄鹰's captain
    }

    /**
     * Opens the create screen for home team t2001 after syncing the user's teams, as the first
     * test does inline.
     */
    private CreateScheduleActivity create() throws Exception {
        syncMyTeams();
        Team home = new Team();
        home.setId("t2001");
        home.setName("朝阳猛虎");
        PBNavigator.getInstance().goCreateMatch(caller(), home);
        return openStarted();
    }

    /** Turns to the drill page and returns its view. */
    private static View drillPage(CreateScheduleActivity create) {
        ((ViewPager) create.findViewById(R.id.ViewPager)).setCurrentItem(1);
        // Stays null if no drill fragment is attached. If several are attached, the last one found
        // is returned.
        View drill = null;
        for (Fragment f : create.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateDrillFragment) {
                drill = f.getView();
            }
        }
        return drill;
    }

    /** Picks, in the time picker the row opens, the same moment the given number of years ahead. */
    public static void pickYearsAhead(View row, int years) {
        row.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The year picker is the first child of the first child of the dialog's custom view, so
        // this path depends on that dialog's layout.
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // Only the year changes, so the rest of the moment stays as the picker opened. With years
        // 1 the value is the current year plus 1.
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) + years);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posted to the main looper, so the row holds the
        // picked time before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCustomAwayTeamNeedsTwoLetters() throws Exception {
        CreateScheduleActivity create = create();
        create.findViewById(R.id.Item_AwayTeam).performClick();
        SelectAwayActivity away = openStarted();
        away.findViewById(R.id.customTeam).performClick();
        CustomAwayActivity custom = openStarted();
        EditText name = (EditText) custom.findViewById(R.id.inputName_et);
        name.setText("五");
        // A one-character name leaves the save button disabled; the five-character name below can
        // be saved.
        assertFalse(custom.findViewById(R.id.TV_Right).isEnabled());
        name.setText("五道口联队");
        custom.findViewById(R.id.TV_Right).performClick();
        waitForText(create, "五道口联队");
    }

    @Test
    public void aDrillWithItsTimesAndSiteIsStored() throws Exception {
        final CreateScheduleActivity create = create();
        View drill = drillPage(create);
        pickYearsAhead(drill.findViewById(R.id.Item_StartTime), 1);
        pickYearsAhead(drill.findViewById(R.id.Item_EndTime), 2);
        create.findViewById(R.id.TV_Right).performClick();
        // With the times set but no site picked, saving is refused with a toast asking for a
        // place.
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());

        pickSite(create, drill.findViewById(R.id.Item_Site));

        create.findViewById(R.id.TV_Right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.first("games", g -> "drill".equals(g.getString("type"))) != null;
            }
        });
        HZHMap drillRow = server.db.first("games", g -> "drill".equals(g.getString("type")));
        assertEquals("t2001", drillRow.getString("home_id"));
        // The end was picked a year after the start, so the stored end time must be the larger.
        assertTrue(drillRow.getLong("plan_end_time", 0) > drillRow.getLong("plan_start_time", 0));
        assertEquals(1, drillRow.getInt("status", -1)); // no opponent to wait for
    }

    @Test
    public void aDrillFeeIsStoredToTheCent() throws Exception {
        final CreateScheduleActivity create = create();
        View drill = drillPage(create);
        drill.findViewById(R.id.Item_FeeType).performClick();
        AlertDialog feeType = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) ((ViewGroup) feeType.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setValue(1);
        feeType.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) drill.findViewById(R.id.FeeView)).setText("19.99");
        pickYearsAhead(drill.findViewById(R.id.Item_StartTime), 1);
        pickYearsAhead(drill.findViewById(R.id.Item_EndTime), 2);
        pickSite(create, drill.findViewById(R.id.Item_Site));

        create.findViewById(R.id.TV_Right).performClick();
        waitFor(() -> server.db.first("games", g -> "drill".equals(g.getString("type"))) != null);
        // The typed 19.99 is stored as 1999, the fee in hundredths.
        assertEquals(1999, server.db.first("games", g -> "drill".equals(g.getString("type"))).getLong("fee", 0));
    }
}
