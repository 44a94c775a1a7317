/*
 * Opens the contact screen and goes from its right title image to the add screen. There the phone
 * contacts row must only show a not-yet-open toast, and tapping the search field must start the
 * user search screen.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Application;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatAddActivityTest extends SocialScreenTest {

    @Test
    public void addingLeadsToUserSearchWhilePhoneContactsAreNotOpenYet() throws Exception {
        SocialNavigator.getInstance().goChatContact(caller());
        ChatContactActivity contacts = openStarted();
        // Called directly with null as the view, in place of a tap on the title bar's right image.
        contacts.rightImageClick(null);
        ChatAddActivity screen = openStarted();

        screen.findViewById(R.id.chat_add_phone_rl).performClick();
        assertEquals("功能还未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.search_et).performClick();
        // getNextStartedActivity takes the next start intent that the shadow application recorded.
        assertEquals(UserSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
