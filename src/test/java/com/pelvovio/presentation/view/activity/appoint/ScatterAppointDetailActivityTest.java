/*
 * Builds scatter games both as rows in server.db and as TeamMatch objects with matching fields,
 * opens their detail through the navigator, and tries to sign up through StatusView. The open game
 * accepts the user, whose record then appears in the store while ApplyContainer grows. The full
 * games (1 of 1 and 4 of 4) give the full toast and store no record for the user. The last test
 * checks OrderLinerLayout's draw order directly on two plain child views, with no activity
 * involved.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;
import com.widget.OrderLinerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A scatter game's detail: a player signs up and shows among its joiners; a full game takes nobody. */
@RunWith(RobolectricTestRunner.class)
public class ScatterAppointDetailActivityTest extends PelvovioScreenTest {

    /**
     * The row is what the server answers with, and the object is what the detail receives, so both
     * get the same id, home, times, limit and player count. The start is one day ahead and the end
     * two hours after it.
     */
    private TeamMatch game(String id, int limit, int players) {
        long start = System.currentTimeMillis() + 86400000L;
        server.db.add("games", new HZHMap().put("id", id).put("type", "challenge_activity").put("subject_type", "person")
                .put("creator", "u1002").put("home_id", "u1002").put("home_admin", "u1002").put("home_name", "李强")
                .put("site_name", "海淀体育场").put("enrollment_limit", limit).put("player_count", players)
                .put("plan_start_time", start).put("plan_end_time", start + 7200000L).put("status", 0));
        TeamMatch m = new TeamMatch();
        m.setId(id);
        m.setType("challenge_activity");
        m.setHomeId("u1002");
        m.setCreator("u1002");
        m.setPlanStartTime(start);
        m.setPlanEndTime(start + 7200000L);
        m.setApplyLimit(limit);
        m.setPlayerCount(players);
        return m;
    }

    private ScatterAppointDetailActivity open(TeamMatch m, final String shown) throws Exception {
        PBNavigator.getInstance().goAppointDetail(caller(), m);
        final ScatterAppointDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(detail, "海淀体育场") && shows(detail, shown);
            }
        });
        return detail;
    }

    @Test
    public void aPlayerSignsUpForAScatterGameButNotForAFullOne() throws Exception {
        // A limit of 6 with 0 players gives the header "0 signed up, limit 6".
        final ScatterAppointDetailActivity detail = open(game("9701", 6, 0), "已报名0人/限6人");
        click(detail, R.id.StatusView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After the signup, StatusView reads as signed up and ApplyContainer holds 2
                // children with one joiner.
                return "已报名".equals(text(detail, R.id.StatusView))
                        && ((ViewGroup) detail.findViewById(R.id.ApplyContainer)).getChildCount() == 2;
            }
        });
        assertNotNull(server.db.first("records", r -> "9701".equals(r.getString("game_id")) && "u1001".equals(r.getString("user_id"))));

        // A limit of 1 with 1 player is already full.
        ScatterAppointDetailActivity full = open(game("9702", 1, 1), "已报名1人/限1人");
        click(full, R.id.StatusView);
        waitForToast("报名人数已满");
        // Not even one record exists for game 9702, so the refused signup stored nothing.
        assertNull(server.db.first("records", r -> "9702".equals(r.getString("game_id"))));
    }

    @Test
    public void aGameFullWithMoreThanThreePlayersTakesNobody() throws Exception {
        TeamMatch m = game("9703", 4, 4);
        // For i = 1..4 this adds records 9731..9734 for users u1002..u1005, matching the
        // player_count of 4.
        for (long i = 1; i <= 4; i++) {
            server.db.add("records", new HZHMap().put("id", 9730L + i).put("game_id", "9703").put("team_id", "u1002").put("user_id", "u100" + (i + 1)));
        }
        final ScatterAppointDetailActivity full = open(m, "限4人");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait lasts until all four seeded joiners are laid out in ApplyContainer.
                return ((ViewGroup) full.findViewById(R.id.ApplyContainer)).getChildCount() == 4;
            }
        });
        assertTrue(shows(full, "已报名4人/限4人"));
        click(full, R.id.StatusView);
        waitForToast("报名人数已满");
        // Only the user's record is checked as absent; the four seeded records stay.
        assertNull(server.db.first("records", r -> "9703".equals(r.getString("game_id")) && "u1001".equals(r.getString("user_id"))));
    }

    @Test
    public void theJoinerStripDrawsAChildWithoutAnOrderOnce() {
        final List<Object> drawn = new ArrayList<>();
        OrderLinerLayout strip = new OrderLinerLayout(caller());
        for (int i = 0; i < 2; i++) {
            View child = new View(caller()) {
                protected void onDraw(Canvas canvas) {
                    drawn.add(getTag());
                }
            };
            child.setTag(i);
            // Both children are 50 by 50 in a 100 by 50 strip; child 0 gets order 1 and child 1
            // gets NO_ORDER.
            strip.addView(child, new OrderLinerLayout.LayoutParams(50, 50, i == 0 ? 1 : OrderLinerLayout.NO_ORDER));
        }
        strip.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 100, 50);
        strip.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        // The log [1, 0] means the unordered child (tag 1) is drawn before the ordered one, and
        // each is drawn exactly once.
        assertEquals(Arrays.asList(1, 0), drawn);
    }
}
