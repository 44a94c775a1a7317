/*
 * Opens the detail screen of post 8001, waits for its content, taps share, and picks the in-app
 * platform from the dialog's grid. It then checks that the screen for choosing a chat target is
 * started with a ChatMessage in the "data" extra. That message's link must be the public feed link
 * of the post, and its text must contain the name of the app's post feed.
 */
package com.torletor.presentation.view.widget;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.dortera.transo.chat.ChatMessage;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.activity.SelectShareTargetActivity;
import com.torletor.presentation.view.activity.find.DynamicDetailActivity;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareProviderTest extends SocialScreenTest {

    @Test
    public void aPostSharedInTheAppGoesToThePickerOfChatsAsALinkedCard() throws Exception {
        SocialNavigator.getInstance().goDynamicDetail(app, 8001L);
        final DynamicDetailActivity screen = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isShown is true only when the view and all its ancestors are visible and
                // attached, so this waits until the post has loaded into the screen.
                return screen.findViewById(R.id.content_ll).isShown();
            }
        });
        screen.findViewById(R.id.share_ll).performClick();
        // The share click opens a dialog; the test reads its grid from the latest dialog
        // Robolectric recorded.
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            // The platform is found by its Id rather than by grid position, so changing the
            // platform order does not break the test. The click passes a null view and uses i for
            // both position and id.
            if ("PELVOVIO".equals(((ShareProvider.SharePlatform) platforms.getAdapter().getItem(i)).Id)) {
                platforms.performItemClick(null, i, i);
            }
        }

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectShareTargetActivity.class.getName(), started.getComponent().getClassName());
        ChatMessage card = started.getParcelableExtra("data");
        // The post id is passed as the string "8001" so the link matches the one the share action
        // builds from the numeric id 8001.
        assertEquals(DataUtils.createCommonPublicUri("/feed/detail", "8001"), card.getLink());
        assertTrue(card.getMessage(), card.getMessage().contains("映像球友圈"));
    }
}
