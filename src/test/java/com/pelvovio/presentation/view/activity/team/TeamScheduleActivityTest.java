/*
 * Tests of team schedules: the calendar and list tabs of t2001's schedule screen, the refusal for
 * a team the user is not in, and the home tab's cards of the user's teams in order of creation.
 * game seeds matches in the current month, ids reads the matches a tab's list shows, and tab finds
 * a fragment of the schedule screen by class. Private calendar state is read through Robolectric's
 * ReflectionHelpers to see which days are marked.
 */
package com.pelvovio.presentation.view.activity.team;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norreren.calendar.component.MonthView;
import com.norreren.calendar.entity.DateEvent;
import com.pelvovio.R;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.fragment.TeamScheduleFragment;
import com.pelvovio.presentation.view.fragment.TeamScheduleListFragment;
import com.pelvovio.presentation.viewmodel.team.TeamSchedule;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The team schedule of 朝阳猛虎: two matches on the 10th and one on the 20th of this month. */
@RunWith(RobolectricTestRunner.class)
public class TeamScheduleActivityTest extends PelvovioScreenTest {

    /**
     * Taken once when the test instance is made. Every game and picked date clones it, so all of
     * them land in the same month and year.
     */
    private final Calendar month = Calendar.getInstance();

    private void game(String id, int day, int hour) {
        // Cloned so that setting day and hour leaves month untouched for later games; minutes and
        // seconds keep their current values.
        Calendar at = (Calendar) month.clone();
        at.set(Calendar.DAY_OF_MONTH, day);
        at.set(Calendar.HOUR_OF_DAY, hour);
        // Each match ends 5400000 ms, that is 90 minutes, after it starts, with t2001 at home
        // against t2002.
        server.db.add("games", new HZHMap().put("id", id).put("name", "练习赛" + id).put("home_id", "t2001").put("home_name", "朝阳猛虎")
                .put("away_id", "t2002").put("away_name", "海淀雄鹰").put("creator", "u1001").put("status", 0)
                .put("plan_start_time", at.getTimeInMillis()).put("plan_end_time", at.getTimeInMillis() + 5400000L));
    }

    /** The ids of the matches that a list of the schedule shows (each row drawn as the list would). */
    private static List<String> ids(Fragment tab, int list) {
        List<String> out = new ArrayList<String>();
        ListView view = (ListView) tab.getView().findViewById(list);
        ListAdapter rows = view.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Items that are not TeamMatch are skipped; each match row is drawn through getView
            // before its id is taken.
            if (rows.getItem(i) instanceof TeamMatch) {
                rows.getView(i, null, view);
                out.add(((TeamMatch) rows.getItem(i)).getId());
            }
        }
        return out;
    }

    private static <T> T tab(TeamScheduleActivity screen, Class<T> cls) {
        // Returns the first attached fragment of the class, or null when there is none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void theCalendarMarksMatchDaysAndADayListsItsMatches() throws Exception {
        game("g1", 10, 15);
        game("g2", 10, 18);
        game("g3", 20, 9);
        syncMyTeams();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the local schedule for t2001 until it holds at least four entries, so the
                // synced games are present before the screens read them.
                return TeamMatchAccess.getInstance().getScheduleByTeamId("t2001", 0, 0).size() >= 4;
            }
        });
        click(openTeam("t2002", "海淀雄鹰"), R.id.Item_Schedule);
        // Opening t2002's schedule is refused with a toast, since u1001 is not made a member of
        // that team in this test.
        waitForToast("请先加入该球队");

        click(openTeam("t2001", "朝阳猛虎"), R.id.Item_Schedule);
        final TeamScheduleActivity schedule = openStarted();
        final TeamScheduleFragment calendar = tab(schedule, TeamScheduleFragment.class);
        // The calendar's month grid sits in the private field mHostView; it provides setClickDate
        // and the event list.
        final MonthView days = ReflectionHelpers.getField(calendar.getView().findViewById(R.id.CalendarView), "mHostView");
        final TreeSet<Integer> marked = new TreeSet<Integer>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rebuilt on every poll from the grid's private mEventsList, since events arrive
                // after the schedule loads.
                List<DateEvent> events = ReflectionHelpers.getField(days, "mEventsList");
                marked.clear();
                for (int i = 0; events != null && i < events.size(); i++) {
                    marked.add(events.get(i).day);
                }
                return marked.containsAll(Arrays.asList(10, 20));
            }
        });
        // g1 is on day 10 at hour 15, so a mark on day 15 would mean an hour had been read as a
        // day.
        assertFalse(marked.contains(15));

        Calendar pick = (Calendar) month.clone();
        pick.set(Calendar.DAY_OF_MONTH, 10);
        // Picking day 10 must list g1 and g2 in any order, day 20 only g3, and day 15 nothing,
        // with the empty panel shown.
        days.setClickDate(pick);
        assertEquals(new TreeSet<String>(Arrays.asList("g1", "g2")), new TreeSet<String>(ids(calendar, R.id.ListView)));
        pick.set(Calendar.DAY_OF_MONTH, 20);
        days.setClickDate(pick);
        assertEquals(Arrays.asList("g3"), ids(calendar, R.id.ListView));
        pick.set(Calendar.DAY_OF_MONTH, 15);
        days.setClickDate(pick);
        assertTrue(ids(calendar, R.id.ListView).isEmpty());
        assertEquals(android.view.View.VISIBLE, calendar.getView().findViewById(R.id.EmptyPanel).getVisibility());

        // the list tab: every match of the team
        click(schedule, R.id.TabView2);
        // The list tab shows every match of the team regardless of the picked day.
        final TeamScheduleListFragment list = tab(schedule, TeamScheduleListFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ids(list, R.id.ListView).containsAll(Arrays.asList("g1", "g2", "g3"));
            }
        });
    }

    /** The home's schedule cards of my teams, oldest team first: 朝阳猛虎, then a team made a month later. */
    @Test
    public void theHomeListsMyTeamsSchedulesOldestTeamFirst() throws Exception {
        // The two create_time values are one month apart with t2001 earlier, so t2001 is the older
        // team.
        server.db.byId("teams", "t2001").put("create_time", 1767225600000L); // 2026-01-01
        server.db.add("teams", new HZHMap().put("id", "t2003").put("name", "望京联队").put("creator", "u1001")
                .put("admin", "u1001").put("captain", "u1001").put("create_time", 1769904000000L)); // 2026-02-01
        // u1001 joins the new team, so the home screen shows two schedule cards.
        member("t2003", "u1001", "张伟", "9");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(2).performClick();
        // The click on bottom-bar index 2 just above selects the tab that holds these cards.
        final ListView cards = (ListView) home.getCurrentFragment().getView().findViewById(R.id.TeamListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cards.getAdapter().getCount() == 2;
            }
        });
        // The first card must be t2001, the team created first.
        assertEquals("t2001", ((TeamSchedule) cards.getAdapter().getItem(0)).Team.getId());
    }
}
