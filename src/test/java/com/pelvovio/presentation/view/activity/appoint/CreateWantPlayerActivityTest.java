/*
 * Covers want-player creation, from the refusal without a team through a full submit. The
 * character tags are chosen on a real CharacterTagActivity built from the intent the create screen
 * started. Its result intent is handed back to the create screen, and the test checks that only
 * three tags arrive, both in the displayed text and in the stored tag. Position and region come
 * from faked picker results, and after the success toast the test checks the row and waits for the
 * detail screen.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;

import com.branebex.bean.City;
import com.pelvovio.R;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.telnevan.model.HZHMap;
import com.torletor.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A team wants players: without a team the screen refuses; with one it takes at most three character tags. */
@RunWith(RobolectricTestRunner.class)
public class CreateWantPlayerActivityTest extends PelvovioScreenTest {

    @Test
    public void aTeamWantsPlayersWithAtMostThreeCharacterTags() throws Exception {
        PBNavigator.getInstance().goCreateWantPlayer(caller(), null);
        CreateWantPlayerActivity teamless = openStarted();
        waitForToast("请先创建或加入一支球队");
        assertTrue(teamless.isFinishing());

        syncMyTeams();
        PBNavigator.getInstance().goCreateWantPlayer(caller(), null);
        CreateWantPlayerActivity create = openStarted();
        assertEquals("朝阳猛虎", text(create, R.id.TeamNameView));
        click(create, R.id.Item_Character);
        // Peeking keeps the intent queued for openStarted, while the kept copy lets the tag result
        // be routed back to the create screen.
        Intent askedTags = shadowOf(app).peekNextStartedActivity();
        CharacterTagActivity tags = openStarted();
        // Four tags are clicked; the set check below expects only the first three, so the fourth
        // must be left out.
        for (String tag : new String[]{"氛围好", "技术流", "守时", "纪律严明"}) {
            clickText(tags, tag, 0);
        }
        click(tags, R.id.TV_Right);
        assertTrue(tags.isFinishing());
        // The tag screen's own result intent is delivered, so the create screen sees exactly what
        // the tag screen returned.
        shadowOf(create).receiveResult(askedTags, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        // CharacterView joins the tags with commas, so three tags split into three parts.
        assertEquals(3, text(create, R.id.CharacterView).split(",").length);

        click(create, R.id.Item_GamePosition);
        // The stored position is checked below as 9, and the detail later shows the matching text.
        shadowOf(create).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", 9));
        click(create, R.id.Item_Region);
        shadowOf(create).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("city", new City("110100", "北京", "116.405,39.905", "beijing")));
        type(create, R.id.RemarkView, "招前锋和门将");
        click(create, R.id.TV_Right);
        waitForToast("创建成功");
        HZHMap row = server.db.first("appoints", a -> "招前锋和门将".equals(a.getString("remark")));
        // Type 4 is what this screen stores; reference_id is the team synced above.
        assertEquals(4, row.getInt("type", 0));
        assertEquals(9, row.getInt("position", 0));
        assertEquals("t2001", row.getString("reference_id"));
        // The comparison uses sets because the order inside home_tags is not asserted;
        // DataUtils.getFromTag reads that key out of the stored tag string.
        assertEquals(new HashSet<String>(Arrays.asList("氛围好", "技术流", "守时")),
                new HashSet<String>(Arrays.asList(DataUtils.<String>getFromTag(row.getString("tag"), "home_tags").split(","))));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        final WantPlayerDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(detail, "招前锋和门将") && shows(detail, "前锋/门将");
            }
        });
    }
}
