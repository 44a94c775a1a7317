/*
 * Checks the visibility picker opened from the post composer. The picker must open with row 0
 * checked. A tap on row 2 must close it. Given the result by hand, the composer must then show
 * 仅自己可见 in its visibility control.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectRangeActivityTest extends SocialScreenTest {

    @Test
    public void aPostsVisibilityIsPickedWithTheCurrentOneChecked() throws Exception {
        SocialNavigator.getInstance().goPublishWeibo(caller(), new ArrayList<PhotoInfo>(), "u1001");
        PublishDynamicActivity publish = openStarted();
        publish.findViewById(R.id.visualRange).performClick();
        // The intent is peeked so the picker can still open from it, and it is kept to route the
        // picker's result back.
        Intent started = shadowOf(app).peekNextStartedActivity();
        SelectRangeActivity screen = openStarted();
        ListView ranges = (ListView) screen.findViewById(R.id.content);
        // A new post's visibility sits at row 0 when the picker opens.
        assertEquals(0, ranges.getCheckedItemPosition());

        ranges.performItemClick(ranges.getAdapter().getView(2, null, ranges), 2, 2);
        // One item click finishes the picker at once, with no separate confirm step.
        assertTrue(screen.isFinishing());
        // The picker's result code and intent are delivered to the composer against the intent
        // that started the picker.
        shadowOf(publish).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("仅自己可见", ((TextView) publish.findViewById(R.id.visualRange)).getText().toString());
    }
}
