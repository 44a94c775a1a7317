/*
 * Adds appointments of several types and references plus a scatter game, then opens the
 * my-appointments screen in categories 1 and 2. Each time it waits until the listed remarks and
 * site names equal an expected set. Category 2 holds the wants (types 4 and 5): first the user's
 * own, and after syncMyTeams the team's too. Category 1 holds the team's type-1 appointment and
 * the user's scatter game.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** My appointments: my own and my teams' wants, or my teams' challenges and my scatter games; none shows an empty note. */
@RunWith(RobolectricTestRunner.class)
public class MyAppointActivityNewTest extends PelvovioScreenTest {

    private void appoint(long id, int type, String reference, String remark) {
        // Start times are offset by the id in milliseconds, so they differ; the order is never
        // asserted, because listed returns a set.
        server.db.add("appoints", new HZHMap().put("id", id).put("type", type).put("status", 1).put("reference_id", reference)
                .put("remark", remark).put("plan_start_time", System.currentTimeMillis() + id));
    }

    /** The remarks (appointments) and site names (scatter games) the list holds. */
    private static Set<String> listed(MyAppointActivityNew screen) {
        Set<String> out = new HashSet<String>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.ListView)).getAdapter();
        // A null adapter counts as an empty list.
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

    private MyAppointActivityNew openMine(int category, final String... shown) throws Exception {
        PBNavigator.getInstance().goMyAppoint(caller(), category);
        final MyAppointActivityNew screen = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait also requires EmptyPanel to be VISIBLE when nothing is expected and
                // GONE otherwise; as a set comparison it ignores order and duplicates.
                return listed(screen).equals(new HashSet<String>(Arrays.asList(shown)))
                        && screen.findViewById(R.id.EmptyPanel).getVisibility() == (shown.length == 0 ? View.VISIBLE : View.GONE);
            }
        });
        return screen;
    }

    @Test
    public void myWantsAndMyAppointmentsListWhatIAndMyTeamsPublished() throws Exception {
        openMine(2);
        // The empty view of category 1 shows its "no challenges" note.
        assertEquals(true, shows(openMine(1), "暂无约战"));

        appoint(8501, 4, "t2001", "我队找人");
        appoint(8502, 5, "u1001", "我找球队");
        // This row belongs to team t2002, which none of the expected sets include.
        appoint(8503, 4, "t2002", "别队找人");
        appoint(8504, 1, "t2001", "我队约战");
        server.db.add("games", new HZHMap().put("id", "9501").put("type", "challenge_activity").put("subject_type", "person")
                .put("home_id", "u1001").put("home_name", "张伟").put("site_name", "海淀体育场")
                .put("plan_start_time", System.currentTimeMillis()).put("status", 0));
        // Before syncMyTeams only the want referencing the user appears; the team's want joins
        // only after the teams are synced.
        openMine(2, "我找球队");
        syncMyTeams();
        openMine(2, "我找球队", "我队找人");
        // The scatter game is matched by its site name, through listed's TeamMatch branch.
        openMine(1, "我队约战", "海淀体育场");
    }
}
