/*
 * Checks the want square for a city: one WantedFragment per want type, each with a list, an empty
 * panel and a drop-down menu. The helpers find the fragment of a type by going through the
 * attached fragments. They read its listed remarks, or click a menu tab and an item in that tab's
 * popup list. Each check polls with waitListed, because every pick reloads the list and the new
 * result arrives later.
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
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.appoint.WantedFragment;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The want square lists the active want appointments of its city, and its drop-down filters narrow them. */
@RunWith(RobolectricTestRunner.class)
public class WantSquareActivityNewTest extends PelvovioScreenTest {

    /**
     * Every want is by u1002. area_code picks the city, status separates active wants, and
     * long_lat feeds the distance sort.
     */
    private void want(long id, int type, int status, String area, int position, String remark, long start, String longLat) {
        server.db.add("appoints", new HZHMap().put("id", id).put("type", type).put("status", status).put("area_code", area)
                .put("position", position).put("creator_id", "u1002").put("remark", remark).put("long_lat", longLat)
                .put("plan_start_time", start));
    }

    /** The remarks the want list of the given type holds, in its order. */
    private static List<String> listed(WantSquareActivityNew square, int type) {
        // Items that are not Appointment are skipped. A list with no adapter yet gives an empty
        // result, so waitListed keeps polling instead of failing.
        List<String> out = new ArrayList<String>();
        for (Fragment f : square.getSupportFragmentManager().getFragments()) {
            if (f instanceof WantedFragment && ((WantedFragment) f).getCurrentType() == type) {
                ListAdapter adapter = ((ListView) f.getView().findViewById(R.id.ListView)).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof Appointment) {
                        out.add(((Appointment) adapter.getItem(i)).getRemark());
                    }
                }
            }
        }
        return out;
    }

    /**
     * Null when no fragment of that type is attached.
     */
    private static View emptyPanel(WantSquareActivityNew square, int type) {
        for (Fragment f : square.getSupportFragmentManager().getFragments()) {
            if (f instanceof WantedFragment && ((WantedFragment) f).getCurrentType() == type) {
                return f.getView().findViewById(R.id.EmptyPanel);
            }
        }
        return null;
    }

    /** Opens a tab of the type's drop-down menu and picks the n-th item of its list. */
    private static void pick(WantSquareActivityNew square, int type, int tab, int n) {
        for (Fragment f : square.getSupportFragmentManager().getFragments()) {
            if (f instanceof WantedFragment && ((WantedFragment) f).getCurrentType() == type) {
                // The menu's first child holds the tab headers, and the third child's third child
                // holds one popup list per tab, both in tab order. Clicking the header opens the
                // popup, then the item click picks position n.
                ViewGroup menu = (ViewGroup) f.getView().findViewById(R.id.DropDownMenu);
                ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
                ViewGroup popups = (ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2);
                ((ListView) popups.getChildAt(tab)).performItemClick(null, n, n);
            }
        }
    }

    private static void waitListed(final WantSquareActivityNew square, final int type, final String... remarks) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compares whole lists, so both the order and any extra item make it fail.
                return listed(square, type).equals(Arrays.asList(remarks));
            }
        });
    }

    @Test
    public void theSquareListsTheCitysActiveWantsAndFiltersThemByPositionAndSort() throws Exception {
        long now = System.currentTimeMillis();
        // Only 8101 and 8102 are type 4, active and in 110100. 8103 has status 2, 8104 is in
        // 310100, and 8105 is type 5, so it belongs to the other list.
        want(8101, 4, 1, "110100", 1, "找前锋", now + 86400000L, "116.480,39.940");
        want(8102, 4, 1, "110100", 9, "找前锋门将", now + 2 * 86400000L, "116.300,39.960");
        want(8103, 4, 2, "110100", 1, "已取消", now + 86400000L, "116.480,39.940");
        want(8104, 4, 1, "310100", 1, "上海的", now + 86400000L, "121.470,31.230");
        want(8105, 5, 1, "110100", 2, "找球队", now + 86400000L, "116.480,39.940");
        PBNavigator.getInstance().goWantSquare(caller(), new FullRegion(null, new City("110100", "北京", "116.405,39.905", "beijing"), null));
        final WantSquareActivityNew square = openStarted();
        // By default, 8102 comes before 8101 even though it starts a day later.
        waitListed(square, 4, "找前锋门将", "找前锋");
        waitListed(square, 5, "找球队");

        pick(square, 4, 1, 4);                       // position: 门将
        // 8102, with position value 9, stays and 8101, with 1, drops. Picking item 1 next keeps
        // both, so 9 matches both picks.
        waitListed(square, 4, "找前锋门将");
        pick(square, 4, 1, 1);                       // position: 前锋
        waitListed(square, 4, "找前锋门将", "找前锋");
        pick(square, 4, 0, 1);                       // sort: 按距离 (from the city's centre)
        // Measured from the centre 116.405,39.905, 8101 is 0.075 east and 0.035 north, while 8102
        // is 0.105 west and 0.055 north. So 8101 is nearer and comes first.
        waitListed(square, 4, "找前锋", "找前锋门将");
        assertEquals(View.GONE, emptyPanel(square, 4).getVisibility());

        pick(square, 5, 1, 4);                       // no team wants a goalkeeper's place
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The type-5 list's only want has position 2, which the goalkeeper pick drops. The
                // list must empty and show its panel.
                return listed(square, 5).isEmpty() && emptyPanel(square, 5).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void theFooterLoadsTheNextPageOfWants() throws Exception {
        long now = System.currentTimeMillis();
        // Eleven wants an hour apart, one more than the first page shows, so the eleventh can only
        // come from the footer.
        for (int i = 0; i < 11; i++) {
            want(8200 + i, 4, 1, "110100", 1, "找前锋" + i, now + (i + 1) * 3600000L, "116.480,39.940");
        }
        PBNavigator.getInstance().goWantSquare(caller(), new FullRegion(null, new City("110100", "北京", "116.405,39.905", "beijing"), null));
        final WantSquareActivityNew square = openStarted();
        waitFor(() -> listed(square, 4).size() >= 10);
        for (Fragment f : square.getSupportFragmentManager().getFragments()) {
            if (f instanceof WantedFragment && ((WantedFragment) f).getCurrentType() == 4) {
                ListView list = (ListView) f.getView().findViewById(R.id.ListView);
                // The footer is the adapter's last view. A fresh copy of it is built and clicked
                // to ask for the next page.
                list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            }
        }
        waitFor(() -> listed(square, 4).size() == 11);
    }
}
