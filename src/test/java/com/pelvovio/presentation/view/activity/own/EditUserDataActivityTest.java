package com.pelvovio.presentation.view.activity.own;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditUserDataActivityTest extends MiscScreenTest {

    /** My data as my centre opens it, then the row clicked. */
    private <T extends android.app.Activity> T openRow(int row) throws Exception {
        EditUserDataActivity.startActivity(caller());
        EditUserDataActivity data = openStarted();
        data.findViewById(row).performClick();
        return openStarted();
    }

    @Test
    public void aNewNicknameIsSavedAndAnEmptyOneRefused() throws Exception {
        EditUserNicActivity nic = openRow(R.id.nicName_rl);
        type(nic, R.id.edt_nic, "");
        nic.findViewById(R.id.TV_Right).performClick();
        waitForToast(nic.getString(R.string.edit_not_input_nic));
        type(nic, R.id.edt_nic, "伟哥");
        nic.findViewById(R.id.TV_Right).performClick();
        waitForFinish(nic);
        assertEquals("伟哥", server.db.byId("users", "u1001").getString("nickName"));
    }

    @Test
    public void aNewDescriptionIsSaved() throws Exception {
        EditUserDescriptionActivity description = openRow(R.id.description_rl);
        type(description, R.id.edt_nic, "周日也踢");
        description.findViewById(R.id.TV_Right).performClick();
        waitForFinish(description);
        assertEquals("周日也踢", server.db.byId("users", "u1001").getString("personalDescription"));
    }

    @Test
    public void myCodeShowsWhoseItIs() throws Exception {
        MyCodeActivity code = openRow(R.id.my_code_rl);
        assertEquals("张伟", text(code, R.id.user_name));
    }
}
