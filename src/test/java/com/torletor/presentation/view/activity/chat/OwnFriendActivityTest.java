/*
 * Checks the path from the post composer's mention button to the friend picker and back. The seed
 * makes u1001 and u1002 follow each other. The test waits until UserCenter reports relation 1 for
 * u1002, then opens the composer and taps the mention button. In the picker it selects the first
 * data row and confirms. It then hands the picker's result back to the composer, whose text must
 * hold exactly one mention of 李强.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.widget.ListView;

import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.activity.find.PublishDynamicActivity;
import com.torletor.presentation.view.widget.text.AtSpan;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OwnFriendActivityTest extends SocialScreenTest {

    @Override
    protected void seed(Store db) {
        db.add("follows", new HZHMap().put("from", "u1001").put("to", "u1002"));
        db.add("follows", new HZHMap().put("from", "u1002").put("to", "u1001"));
    }

    @Test
    public void aFriendPickedForAPostIsMentionedInItsText() throws Exception {
        // No screen opens until UserCenter holds relation 1 for u1002, so the picker starts from a
        // relation already loaded for the seeded follows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserCenter.getInstance().getRelation("u1002") == 1;
            }
        });
        SocialNavigator.getInstance().goPublishWeibo(caller(), new ArrayList<PhotoInfo>(), "u1001");
        PublishDynamicActivity publish = openStarted();
        publish.findViewById(R.id.atBtn).performClick();
        // Peeking leaves the intent queued for the screen opened on the next line. It also keeps a
        // reference, which is needed later to route the picker's result back to the composer.
        Intent started = shadowOf(app).peekNextStartedActivity();
        OwnFriendActivity screen = openStarted();
        final ListView list = (ListView) screen.findViewById(R.id.content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // Header views come first in the adapter, so the first friend sits at the header count.
        // With no header, that is row 0.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Tapping the right-hand text confirms the choice and sets the picker's result code and
        // intent, which are read below.
        screen.rightTextClick(screen.getRightText());

        // Robolectric does not pass results between activities on its own. The picker's code and
        // intent are therefore delivered to the composer against the intent that started the
        // picker.
        shadowOf(publish).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Spanned text = ((LimitEditText) publish.findViewById(R.id.dynamicInput)).getText();
        // The mention is written as @name@ followed by one space. Exactly one AtSpan must cover
        // it, so the name is a real mention and not plain typed text.
        assertEquals("@李强@ ", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), AtSpan.class).length);
    }
}
