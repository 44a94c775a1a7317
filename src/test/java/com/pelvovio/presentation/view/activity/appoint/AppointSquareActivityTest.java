/*
 * Seeds the backend with appointments and challenge games, opens the appointment square for 北京
 * (area 110100), and checks what its three pages list: team appointments, recruits and scatter
 * games. The helpers find a page's fragment by class name, read its list's remarks or site names
 * in order, and work the page's drop-down menu to filter by game rule or sort by distance. Every
 * list check polls, because the pages load from the backend after the screen opens.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;
import com.torletor.data.http.ICallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** The appointment square: the city's team challenges (by game rule), recruits and scatter games. */
@RunWith(RobolectricTestRunner.class)
public class AppointSquareActivityTest extends PelvovioScreenTest {

    /**
     * Adds an appoints row created by u1002 that starts id seconds from now, so a higher id starts
     * later. For example, 8602 starts 1000 ms after 8601.
     */
    private void appoint(long id, int type, int status, String area, int rule, String remark) {
        server.db.add("appoints", new HZHMap().put("id", id).put("type", type).put("status", status).put("area_code", area)
                .put("game_rule", rule).put("creator_id", "u1002").put("remark", remark)
                .put("plan_start_time", System.currentTimeMillis() + id * 1000));
    }

    /**
     * Adds an open person challenge game by u1002 in 110100 at the given coordinates, starting
     * inDays × 86400000 ms from now; 2 days is 172800000 ms.
     */
    private void challenge(String id, String site, String longLat, long inDays) {
        server.db.add("games", new HZHMap().put("id", id).put("type", "challenge_activity").put("subject_type", "person")
                .put("home_id", "u1002").put("home_name", "李强").put("site_name", site).put("area_code", "110100").put("long_lat", longLat)
                .put("plan_start_time", System.currentTimeMillis() + inDays * 86400000L).put("status", 0));
    }

    private static Fragment page(AppointSquareActivity square, int index) {
        for (Fragment f : square.getSupportFragmentManager().getFragments()) {
            // Index 0, 1 and 2 select the team, recruit and scatter fragments by simple class
            // name. Any other index throws ArrayIndexOutOfBoundsException.
            if (f.getClass().getSimpleName().equals(new String[]{"TeamAppointFragment", "RecruitAppointFragment", "ScatterAppointFragment"}[index])) {
                return f;
            }
        }
        // Returns null while no fragment of that class has been added yet.
        return null;
    }

    /** The remarks (appointments) or site names (scatter games) a page lists, in its order. */
    private static List<String> listed(AppointSquareActivity square, int index) {
        List<String> out = new ArrayList<String>();
        Fragment f = page(square, index);
        // A missing fragment or view gives an empty list instead of an exception, so waitListed
        // keeps polling.
        ListAdapter adapter = f == null || f.getView() == null ? null : ((ListView) f.getView().findViewById(R.id.ListView)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Appointment) {
                out.add(((Appointment) item).getRemark());
            } else if (item instanceof TeamMatch) {
                out.add(((TeamMatch) item).getSiteName());
            }
        }
        return out;
    }

    private static void waitListed(final AppointSquareActivity square, final int index, final String... shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Requires exactly these entries in this order, so an extra, missing or reordered
                // row keeps the poll going.
                return listed(square, index).equals(Arrays.asList(shown));
            }
        });
    }

    /** Opens a tab of a page's drop-down menu and picks the n-th item of its list. */
    private static void pick(AppointSquareActivity square, int index, int tab, int n) {
        // Relies on the menu's child layout. Child 0 holds the tab headers, and child 2's child 2
        // holds one popup ListView per tab, indexed like the tabs.
        ViewGroup menu = (ViewGroup) page(square, index).getView().findViewById(R.id.DropDownMenu);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        ViewGroup popups = (ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2);
        ((ListView) popups.getChildAt(tab)).performItemClick(null, n, n);
    }

    @Test
    public void theSquareListsTheCitysChallengesRecruitsAndScatterGames() throws Exception {
        // Of these five rows, the team page is expected to show only 8601 and 8602. 8603 has
        // status 2 and 8604 is in 310100, so both stay off; 8605 is type 2 and belongs to the
        // recruit page.
        appoint(8601, 1, 1, "110100", 8, "七人制约战");
        appoint(8602, 1, 4, "110100", 64, "十一人制约战");
        appoint(8603, 1, 2, "110100", 8, "取消的约战");
        appoint(8604, 1, 1, "310100", 8, "上海约战");
        appoint(8605, 2, 1, "110100", 8, "招募前锋");
        server.db.add("games", new HZHMap().put("id", "9601").put("type", "challenge_activity").put("subject_type", "person")
                .put("home_id", "u1002").put("home_name", "李强").put("site_name", "海淀体育场").put("area_code", "110100")
                .put("plan_start_time", System.currentTimeMillis() + 86400000L).put("status", 0));
        PBNavigator.getInstance().goAppointSquare(caller(), new FullRegion(null, new City("110100", "北京", "116.405,39.905", "beijing"), null));
        final AppointSquareActivity square = openStarted();
        // 8602 is listed before 8601 because its start time is later.
        waitListed(square, 0, "十一人制约战", "七人制约战");
        waitListed(square, 1, "招募前锋");
        waitListed(square, 2, "海淀体育场");

        pick(square, 0, 1, 2);                       // game rule: 七人制
        waitListed(square, 0, "七人制约战");
        pick(square, 0, 1, 1);                       // game rule: 五人制, which nobody plays
        // An empty result must both clear the list and make EmptyPanel visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(square, 0).isEmpty() && page(square, 0).getView().findViewById(R.id.EmptyPanel).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void theScatterGamesFollowTheGameRulePicked() throws Exception {
        challenge("9604", "朝阳公园球场", "116.480,39.940", 2);
        challenge("9605", "海淀体育场", "116.310,39.960", 1);
        // The game rules are set after insert, to 2 and 8, so that picking item 2 of the rule tab
        // leaves only 9605.
        server.db.byId("games", "9604").put("game_rule", 2);
        server.db.byId("games", "9605").put("game_rule", 8);
        PBNavigator.getInstance().goAppointSquare(caller(), new FullRegion(null, new City("110100", "北京", "116.405,39.905", "beijing"), null));
        AppointSquareActivity square = openStarted();
        // 9604 starts two days out and 9605 one day out, so 9604, the later one, comes first.
        waitListed(square, 2, "朝阳公园球场", "海淀体育场");
        pick(square, 2, 1, 2);                       // game rule: 七人制
        waitListed(square, 2, "海淀体育场");
    }

    @Test
    public void byDistanceListsTheNearestChallengeFirst() throws Exception {
        challenge("9602", "朝阳公园球场", "116.480,39.940", 2);
        challenge("9603", "海淀体育场", "116.310,39.960", 1);
        String[][] places = {{"远", "116.480,39.940"}, {"近", "116.306,39.962"}, {"中", "116.400,39.950"}};   // stored in this time order
        for (int i = 0; i < places.length; i++) {
            // Ids 8611 to 8613 are appointments and 8621 to 8623 are recruits, for 远, 近 and 中 in
            // turn. Higher ids start later, so time order lists 中 first.
            appoint(8611 + i, 1, 1, "110100", 8, places[i][0] + "约战");
            appoint(8621 + i, 2, 1, "110100", 8, places[i][0] + "招募");
            // byId takes a long id here because these rows were stored with long ids.
            server.db.byId("appoints", 8611L + i).put("long_lat", places[i][1]);
            server.db.byId("appoints", 8621L + i).put("long_lat", places[i][1]);
        }
        final AtomicBoolean reported = new AtomicBoolean();   // the user's location, as the app reports it at start
        // Reports u1001 at 116.306,39.961. Against that point, 近 at 116.306,39.962 is nearest and
        // 远 at 116.480,39.940 is farthest.
        PBHttpGate.getInstance().uploadLocation("116.306,39.961", "110100", "user", "u1001", new ICallback() {
            public void onSuccess(Object data) {
                reported.set(true);
            }

            public void onFail(Throwable e) {
            }
        });
        // The square is opened only after the report has been acknowledged, so the distance sort
        // works from the reported point.
        waitFor(reported::get);
        PBNavigator.getInstance().goAppointSquare(caller(), new FullRegion(null, new City("110100", "北京", "116.405,39.905", "beijing"), null));
        AppointSquareActivity square = openStarted();
        waitListed(square, 2, "朝阳公园球场", "海淀体育场");   // 按时间: the later first
        waitListed(square, 0, "中约战", "近约战", "远约战");
        waitListed(square, 1, "中招募", "近招募", "远招募");
        for (int index = 0; index < 3; index++) {
            // Item 1 of tab 0 is the distance sort on each of the three pages.
            pick(square, index, 0, 1);                         // 按距离
        }
        // 海淀体育场 at 116.310,39.960 lies closer to the reported point than 朝阳公园球场 at 116.480,39.940,
        // so it moves to the front.
        waitListed(square, 2, "海淀体育场", "朝阳公园球场");
        waitListed(square, 0, "近约战", "中约战", "远约战");
        waitListed(square, 1, "近招募", "中招募", "远招募");
    }
}
