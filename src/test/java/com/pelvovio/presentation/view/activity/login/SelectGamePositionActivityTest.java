/*
 * Edits the signed-in user's positions and shirt number from the my-data screen. After each edit
 * it checks both the stub store and the screen. Each editor is opened by tapping a row. Its saved
 * result is then handed back by hand to the data screen, paired with the intent that row started,
 * and the data screen shows the new value in its own format.
 */
package com.pelvovio.presentation.view.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.own.EditUserDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My positions and shirt number, edited from my data (EditUserData) after the profile was completed. */
@RunWith(RobolectricTestRunner.class)
public class SelectGamePositionActivityTest extends MiscScreenTest {

    /** Opens the row's screen from my data, keeping the intent it was asked with for its result. */
    private <T extends Activity> T openRow(EditUserDataActivity data, int row, Intent[] asked) throws Exception {
        data.findViewById(row).performClick();
        // peek reads the started intent without removing it, so openStarted can still open it. The
        // intent is kept because the row's result must later be delivered against it.
        asked[0] = shadowOf(app).peekNextStartedActivity();
        return openStarted();
    }

    @Test
    public void twoPositionsAtMostAndANewNumberAreSavedFromMyData() throws Exception {
        EditUserDataActivity.startActivity(caller());
        EditUserDataActivity data = openStarted();
        // Waits until the loaded profile shows 前锋 as the position before any row is tapped.
        waitFor(() -> "前锋".equals(text(data, R.id.location)));
        Intent[] asked = new Intent[1];

        SelectGamePositionActivity position = openRow(data, R.id.location_rl, asked);
        assertTrue(((CheckBox) position.findViewById(R.id.forward)).isChecked());
        position.findViewById(R.id.midfield).performClick();
        // Forward and midfield are already checked, so a third position is refused with a toast
        // and its box stays unchecked.
        position.findViewById(R.id.goalkeeper).performClick();
        waitForToast("最多选择2个位置");
        assertFalse(((CheckBox) position.findViewById(R.id.goalkeeper)).isChecked());
        position.rightTextClick(null);
        waitForFinish(position);
        // The store joins the positions with a comma, while the data screen joins them with a
        // slash.
        assertEquals("前锋,中场", server.db.byId("users", "u1001").getString("position"));
        shadowOf(data).receiveResult(asked[0], shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());
        assertEquals("前锋/中场", text(data, R.id.location));

        SelectShirtNumActivity number = openRow(data, R.id.shirt_num_rl, asked);
        assertEquals("10", text(number, R.id.number_et));
        // Typing 9 replaces the 10 that was shown. It is saved padded to two digits, as 09.
        type(number, R.id.number_et, "9");
        number.rightTextClick(null);
        waitForFinish(number);
        assertEquals("09", server.db.byId("users", "u1001").getString("jersey_no"));
        shadowOf(data).receiveResult(asked[0], shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        assertTrue(text(data, R.id.shirt_num).startsWith("09"));
    }
}
