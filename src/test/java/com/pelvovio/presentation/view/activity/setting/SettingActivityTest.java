/*
 * Exercises the settings screen and the pages it opens: notification and privacy switches kept in
 * shared preferences, password change, phone binding, logout, server-address switching and the
 * about page. openFromSettings starts settings from the test's caller, clicks a row and returns
 * the activity that click started. Effects on the server are checked against the test server's
 * database.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.widget.CompoundButton;

import com.dortera.transo.TransoContext;
import com.dortera.transo.util.MD5Util;
import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.login.LoginActivity;
import com.torletor.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends MiscScreenTest {

    /** The settings as the "me" tab opens them, then the row clicked. */
    private <T extends android.app.Activity> T openFromSettings(int row) throws Exception {
        SettingActivity.startActivity(caller());
        SettingActivity setting = openStarted();
        setting.findViewById(row).performClick();
        return openStarted();
    }

    @Test
    public void theNotificationSwitchesShowTheDefaultsAndAreStored() throws Exception {
        NotifySettingActivity notify = openFromSettings(R.id.notify);
        // a new install's defaults: all on in assets/notifySet.txt
        assertTrue(((CompoundButton) notify.findViewById(R.id.system_switch)).isChecked());
        // A tap stores the switch's new value at once; reading it with a default of true shows
        // that false was written.
        notify.findViewById(R.id.sound_switch).performClick();
        assertFalse(SPHelper.getInstance().getBoolean("sound", true));
    }

    @Test
    public void thePrivacySwitchesAreStoredAndTheVisibilityMarkMovesBetweenItsRows() throws Exception {
        PrivacySetActivity privacy = openFromSettings(R.id.privacy);
        // Both privacy switches start on, so each tap stores false under its own key.
        privacy.findViewById(R.id.find_me).performClick();
        assertFalse(SPHelper.getInstance().getBoolean("phone_find_me", true));
        privacy.findViewById(R.id.recommend).performClick();
        assertFalse(SPHelper.getInstance().getBoolean("commend_friends", true));
        // a new install's defaults (assets/notifySet.txt) mark 所有人 only
        assertEquals(android.view.View.VISIBLE, privacy.findViewById(R.id.all).getVisibility());
        assertEquals(android.view.View.INVISIBLE, privacy.findViewById(R.id.myFriends).getVisibility());
        // Choosing the friends-only row clears all_people, sets my_friends, and moves the visible
        // mark from the all row to the friends row.
        privacy.findViewById(R.id.my_friends_RL).performClick();
        assertFalse(SPHelper.getInstance().getBoolean("all_people", true));
        assertTrue(SPHelper.getInstance().getBoolean("my_friends", false));
        assertEquals(android.view.View.INVISIBLE, privacy.findViewById(R.id.all).getVisibility());
        assertEquals(android.view.View.VISIBLE, privacy.findViewById(R.id.myFriends).getVisibility());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        AccountPwdActivity account = openFromSettings(R.id.account);
        account.findViewById(R.id.modification_rl).performClick();
        ChangePwdActivity change = openStarted();
        // An old password that is not the account's is refused with a toast; the second attempt
        // uses 123456, the account's password.
        type(change, R.id.edt_old, "000000");
        type(change, R.id.edt_new, "abc123");
        change.findViewById(R.id.btn_sure).performClick();
        waitForToast("旧密码错误");
        type(change, R.id.edt_old, "123456");
        change.findViewById(R.id.btn_sure).performClick();
        waitForToast(change.getString(R.string.change_pwd_success));
        // The server stores the MD5 hex of the new password; both sides are lowercased, so hex
        // letter case does not matter.
        assertEquals(MD5Util.MD5("abc123").toLowerCase(), server.db.byId("users", "u1001").getString("pwd").toLowerCase());
    }

    @Test
    public void aPhoneIsBoundWithItsCode() throws Exception {
        AccountPwdActivity account = openFromSettings(R.id.account);
        account.findViewById(R.id.phone_rl).performClick();
        BindOrReplacePhoneActivity bind = openStarted();
        type(bind, R.id.number_et, "13900000005");
        bind.findViewById(R.id.verification_code_btn).performClick();
        // Once the code is requested it is read straight from the server's codes map and typed in,
        // together with a password.
        waitFor(() -> server.db.codes.containsKey("13900000005"));
        type(bind, R.id.verification_code_et, server.db.codes.get("13900000005"));
        type(bind, R.id.pwd_et, "abc123");
        bind.findViewById(R.id.regist_btn).performClick();
        // The binding is checked only by u1001's telephone changing on the server.
        waitFor(() -> "13900000005".equals(server.db.byId("users", "u1001").getString("telephone")));
    }

    @Test
    public void loggingOutLeavesAnAnonymousSessionAndOpensTheLogin() throws Exception {
        SettingActivity.startActivity(caller());
        SettingActivity setting = openStarted();
        // Exit starts the login screen at once; the switch of the session to the anonymous user
        // finishes later, so it is polled.
        setting.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "sys-anonymous".equals(TransoContext.getInstance().getCurrentUserId()));
    }

    @Test
    public void theServerAddressInUseIsNotSwitchedTo() throws Exception {
        com.pelvovio.presentation.view.activity.SwitchIpActivity switchIp = openFromSettings(R.id.swtich_rl);
        // Typing the address already in the global options is refused with a toast.
        type(switchIp, R.id.edt_old, TransoContext.getInstance().getGlobalOptions().get("ip"));
        switchIp.findViewById(R.id.btn_sure).performClick();
        waitForToast("当前ip即是该ip");
    }

    @Test
    public void anEmptyServerAddressIsNotSwitchedTo() throws Exception {
        com.pelvovio.presentation.view.activity.SwitchIpActivity switchIp = openFromSettings(R.id.swtich_rl);
        String inUse = TransoContext.getInstance().getGlobalOptions().get("ip");
        // With nothing typed, the global ip option must stay as it was.
        switchIp.findViewById(R.id.btn_sure).performClick();
        assertEquals(inUse, TransoContext.getInstance().getGlobalOptions().get("ip"));
        waitForToast("请输入ip");
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AboutUsActivity about = openFromSettings(R.id.about_us);
        // Checks only that some version text is shown.
        assertTrue(text(about, R.id.version_tv).length() > 0);
    }
}
