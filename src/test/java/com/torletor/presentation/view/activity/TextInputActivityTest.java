/*
 * Opens the text input screen with a title, empty initial text, a hint, single-line mode and a
 * limit of 20 characters, types a name and taps the right title-bar button. The screen must set
 * RESULT_OK and return the typed text under the "data" extra.
 */
package com.torletor.presentation.view.activity;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextInputActivityTest extends SocialScreenTest {

    @Test
    public void theTypedTextComesBackWhenFinished() throws Exception {
        // As the claim-team screen asks for a name: single line, at most 20 characters.
        TextInputActivity.startActivity(caller(), "姓名", "", "请输入您的姓名", true, 20, 7);
        TextInputActivity screen = openStarted();
        // The single-line field is a wrapper view, so the text goes into the EditText it exposes.
        EditText input = ((com.widget.texteditor.LimitEditText) screen.findViewById(R.id.SingleLineEditText)).getEditText();
        input.setText("张伟");
        screen.findViewById(R.id.TV_Right).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("张伟", shadow.getResultIntent().getStringExtra("data"));
    }
}
