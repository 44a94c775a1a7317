/*
 * Checks that LimitEditText enables its linked view only while the text length lies within the
 * minimum and maximum, and that text over the maximum is cut to the maximum. The test sets the
 * bounds to 2 and 20 characters.
 */
package com.torletor.presentation.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LimitEditTextTest {

    @Test
    public void limitViewIsEnabledOnlyInsideTheLimitsAndLongTextIsCut() {
        // As the away-team name screen sets it up: 2 to 20 characters enable its confirm button.
        LimitEditText input = new LimitEditText(RuntimeEnvironment.getApplication());
        TextView confirm = new TextView(RuntimeEnvironment.getApplication());
        input.setMaxLimitCount(20);
        input.setMinLimitCount(2);
        input.setLimitView(confirm);
        // The empty field, length 0, is already below the minimum of 2 as soon as the view is
        // linked, so the view starts disabled.
        assertFalse(confirm.isEnabled());

        input.setText("猛");
        // Length 1 is still under the minimum.
        assertFalse(confirm.isEnabled());
        input.setText("猛虎队");
        assertTrue(confirm.isEnabled());

        // The 24 characters are cut to 20, and a length of exactly 20 still counts as inside the
        // limit.
        input.setText("012345678901234567890123");
        assertEquals(20, input.getText().length());
        assertTrue(confirm.isEnabled());
    }
}
