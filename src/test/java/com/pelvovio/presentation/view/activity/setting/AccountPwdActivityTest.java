/*
 * Tests the account screen reached from settings. Third-party bindings are read from the server's
 * binds table into switches; a bound one is then unbound, and binding an unbound platform fails.
 * Replacing the phone with a wrong verification code leaves the stored phone unchanged.
 * openAccount goes through settings and the account row, so both tests reach the screen the same
 * way.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.widget.CompoundButton;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountPwdActivityTest extends MiscScreenTest {

    /** The account screen as the settings open it. */
    private AccountPwdActivity openAccount() throws Exception {
        SettingActivity.startActivity(caller());
        SettingActivity setting = openStarted();
        setting.findViewById(R.id.account).performClick();
        return openStarted();
    }

    private static CompoundButton switchOf(AccountPwdActivity screen, int id) {
        return (CompoundButton) screen.findViewById(id);
    }

    @Test
    public void theBoundPlatformsShowAndOneIsUnboundWhileTheStandInRefusesANewOne() throws Exception {
        server.db.add("binds", new HZHMap().put("userId", "u1001").put("platform", "qq").put("openId", "qq-1001"));
        server.db.add("binds", new HZHMap().put("userId", "u1001").put("platform", "weibo").put("openId", "wb-1001"));
        AccountPwdActivity account = openAccount();
        // Waits until both seeded bindings show as checked switches and the bind info has been
        // cached in shared preferences, so the clicks below act on loaded state.
        waitFor(() -> switchOf(account, R.id.qq_switch).isChecked() && switchOf(account, R.id.weibo_switch).isChecked()
                && PBSPHelper.getInstance().getString("bind_info", null) != null);
        assertFalse(switchOf(account, R.id.wx_switch).isChecked());
        // Each row label must appear somewhere on the screen; the label doubles as the assertion
        // message.
        for (String row : new String[] {"手机号", "微信", "QQ", "微博"}) {
            assertTrue(row, screenShows(account, row));
        }

        // Clicking a checked switch unbinds it: afterwards u1001 must have exactly one binds row
        // left, and that row must be the weibo one.
        switchOf(account, R.id.qq_switch).performClick();
        waitForToast("解绑成功");
        assertFalse(switchOf(account, R.id.qq_switch).isChecked());
        assertEquals(1, server.db.all("binds", b -> "u1001".equals(b.getString("userId"))).size());
        assertEquals("weibo", server.db.first("binds", b -> "u1001".equals(b.getString("userId"))).getString("platform"));

        // Binding the unbound WeChat switch ends in the auth-error toast; the switch stays off and
        // the weibo binding is left in place.
        switchOf(account, R.id.wx_switch).performClick();
        waitForToast(account.getString(R.string.auth_error));
        assertFalse(switchOf(account, R.id.wx_switch).isChecked());
        assertTrue(switchOf(account, R.id.weibo_switch).isChecked());
    }

    @Test
    public void aWrongCodeDoesNotReplaceThePhone() throws Exception {
        AccountPwdActivity account = openAccount();
        account.findViewById(R.id.phone_rl).performClick();
        BindOrReplacePhoneActivity replace = openStarted();
        type(replace, R.id.number_et, "13900000006");
        replace.findViewById(R.id.verification_code_btn).performClick();
        waitFor(() -> server.db.codes.containsKey("13900000006"));
        // Picks a code that is sure to differ from the one the server stored: 111111 if the stored
        // code is 000000, otherwise 000000.
        String wrong = "000000".equals(server.db.codes.get("13900000006")) ? "111111" : "000000";
        type(replace, R.id.verification_code_et, wrong);
        replace.findViewById(R.id.regist_btn).performClick();
        waitForToast("验证码错误");
        // u1001 keeps the seeded phone number.
        assertEquals("13800000001", server.db.byId("users", "u1001").getString("telephone"));
    }
}
