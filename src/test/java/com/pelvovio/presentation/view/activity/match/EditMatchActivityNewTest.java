/*
 * Checks editing and cancelling a game as its home admin, from the detail screen's action menu.
 * Each edit screen is built by hand from the intent the detail started for a result. Its result is
 * then fed back to the detail with receiveResult. Game 9601 is seeded for tomorrow with a fee of
 * 20000, and the second test seeds its own activity with a poster.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditMatchActivityNewTest extends MatchScreenTest {

    @Override
    protected void seed(Store db) {
        // 86400000 ms is one day, so the game starts tomorrow and ends 7200000 ms, two hours,
        // later.
        long start = System.currentTimeMillis() + 86400000L;
        db.add("games", new HZHMap().put("id", "9601").put("name", "周末赛").put("type", "game").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("away_id", "t2002").put("away_name", "海淀雄鹰").put("creator", "u1001")
                .put("home_admin", "u1001").put("plan_start_time", start).put("plan_end_time", start + 7200000L)
                .put("fee_type", 1).put("fee", 20000).put("status", 1));
        db.add("records", new HZHMap().put("id", 9611L).put("game_id", "9601").put("team_id", "t2001").put("user_id", "u1001").put("nickname", "张伟"));
    }

    /** Opens the detail's action menu and taps one of its buttons. */
    private void menu(final MatchDetailActivity detail, int button) throws Exception {
        // Waits until the match is loaded, the user is its home admin and the right icon is
        // showing before opening the menu.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.getModel().getMatch() != null && detail.getModel().isHomeAdmin()
                        && detail.findViewById(R.id.IV_Right).isShown();
            }
        });
        detail.findViewById(R.id.IV_Right).performClick();
        // The action menu is a popup window, and the latest popup is the one just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    private EditMatchActivityNew edit(ShadowActivity.IntentForResult asked) {
        // Robolectric only records an activity start. setup() therefore takes the edit screen
        // through create, start and resume with the detail's intent.
        return Robolectric.buildActivity(EditMatchActivityNew.class, asked.intent).setup().get();
    }

    @Test
    public void theHomeAdminEditsTheFeeAnUnchangedEditSendsNothingAndTheGameIsCancelled() throws Exception {
        syncMyTeams();
        PBNavigator.getInstance().goMatchDetail(caller(), "9601");
        MatchDetailActivity detail = openStarted();

        menu(detail, R.id.EditMatchBTN);
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        EditMatchActivityNew unchanged = edit(asked);
        unchanged.findViewById(R.id.TV_Right).performClick();
        // Saving with nothing changed finishes the screen with RESULT_CANCELED.
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        menu(detail, R.id.EditMatchBTN);
        asked = shadowOf(detail).getNextStartedActivityForResult();
        EditMatchActivityNew edit = edit(asked);
        ((TextView) edit.findViewById(R.id.FeeView)).setText("250");
        edit.findViewById(R.id.TV_Right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("games", "9601").getLong("fee", 0) == 25000;
            }
        });
        final EditMatchActivityNew done = edit;
        // Also waits for the screen to finish, so that its result code is set before it is read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Feeding the result back updates the detail's model to the new fee.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(25000, detail.getModel().getMatch().getFee());

        menu(detail, R.id.CancelMatchBTN);
        // Cancelling asks for confirmation in a dialog. Tapping its confirm layout leads to status
        // -1 in the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmLayout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.byId("games", "9601").getInt("status", 0) == -1;
            }
        });
        waitForText(detail, "比赛已取消");
    }

    @Test
    public void anEditIsSentAfterThePosterIsPreviewed() throws Exception {
        syncMyTeams();
        long start = System.currentTimeMillis() + 86400000L;
        // Game 9602 is an activity whose poster is served by the stub server at httpBase() +
        // p.png.
        server.db.add("games", new HZHMap().put("id", "9602").put("name", "周末活动").put("type", "activity").put("home_id", "t2001")
                .put("home_name", "朝阳猛虎").put("creator", "u1001").put("home_admin", "u1001").put("plan_start_time", start)
                .put("plan_end_time", start + 7200000L).put("poster", server.httpBase() + "p.png").put("status", 1));
        server.db.add("records", new HZHMap().put("id", 9612L).put("game_id", "9602").put("team_id", "t2001").put("user_id", "u1001").put("nickname", "张伟"));
        PBNavigator.getInstance().goMatchDetail(caller(), "9602");
        MatchDetailActivity detail = openStarted();
        menu(detail, R.id.EditMatchBTN);
        EditMatchActivityNew edit = edit(shadowOf(detail).getNextStartedActivityForResult());
        edit.findViewById(R.id.Item_Remark).performClick();
        // The remark editor's result is handed back by hand, with the new remark in the data
        // extra.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "带好球鞋"));
        // The poster is tapped for a preview before saving, and the remark must still reach the
        // store afterwards.
        edit.findViewById(R.id.PosterView).performClick();
        edit.findViewById(R.id.TV_Right).performClick();
        waitFor(() -> "带好球鞋".equals(server.db.byId("games", "9602").getString("remark")));
    }
}
