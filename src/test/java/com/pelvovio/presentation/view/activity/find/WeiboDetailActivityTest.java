/*
 * Opens a post of the current user from the 动态 feed. Sending an empty comment must be refused, and
 * the author deletes the post through the right icon's dialog, which marks only that post as
 * deleted in the stored data.
 */
package com.pelvovio.presentation.view.activity.find;

import com.pelvovio.R;
import com.pelvovio.presentation.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeiboDetailActivityTest extends CircleScreenTest {

    @Test
    public void aPostOfTheCirclesFeedRefusesAnEmptyCommentAndIsDeletedByItsAuthor() throws Exception {
        post(8002L, "今晚练球");
        HomeActivity home = openCircle(1);
        waitFor(() -> screenShows(home, "今晚练球") && screenShows(home, "朝阳公园见"));
        // The text view sits inside the row, so the tap climbs from the text up to the parent with
        // id item_ll, which takes the click.
        tapRow(home.getWindow().getDecorView(), "今晚练球", R.id.item_ll);
        WeiboDetailActivity detail = openStarted();
        assertTrue(screenShows(detail, "今晚练球"));
        // The right icon is shown because the post belongs to the logged-in user.
        assertTrue(detail.findViewById(R.id.IV_Right).isShown());

        detail.findViewById(R.id.sendBtn).performClick();
        waitForToast("请输入评论内容");

        detail.findViewById(R.id.IV_Right).performClick();
        // clear_tv in the dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_tv).performClick();
        waitForToast("删除成功");
        // Deleting sets an isDel flag on the stored post and does not remove the record.
        assertTrue(server.db.byId("weibos", 8002L).getBoolean("isDel", false));
        // The other post, 8001, keeps its flag unset, so the deletion touched only the chosen id.
        assertFalse(server.db.byId("weibos", 8001L).getBoolean("isDel", false));
    }
}
