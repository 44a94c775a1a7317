/*
 * Tests password recovery from the login screen's forgot link. The first step sends a code to a
 * known number and checks the code typed back. The second step takes the new password twice and
 * must see both match before the server stores its MD5 hash. A wrong code keeps the first step
 * open, and a number the server does not know gets no code.
 */
package com.pelvovio.presentation.view.activity.login;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.dortera.transo.util.MD5Util;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PhoneFindActivityTest extends MiscScreenTest {

    /** The recovery as the login screen's "forgot password" opens it, with a code sent to the number. */
    private PhoneFindOneActivity openWithCodeSent() throws Exception {
        logOut();
        SocialNavigator.getInstance().goLogin(app, false);
        LoginActivity login = openStarted();
        login.findViewById(R.id.forget_pwd_tv).performClick();
        PhoneFindOneActivity one = openStarted();
        type(one, R.id.number_et, "13800000002");
        one.findViewById(R.id.verification_code_btn).performClick();
        // Waits until the server's code table holds the number, so the sent code can be read back
        // from it.
        waitFor(() -> server.db.codes.containsKey("13800000002"));
        return one;
    }

    @Test
    public void aCodeAndANewPasswordTwiceResetThePassword() throws Exception {
        PhoneFindOneActivity one = openWithCodeSent();
        type(one, R.id.verification_code_et, server.db.codes.get("13800000002"));
        one.findViewById(R.id.next_btn).performClick();
        waitForFinish(one);
        PhoneFindTwoActivity two = openStarted();
        type(two, R.id.edt_new, "newpwd1");
        // Two different passwords must be refused first.
        type(two, R.id.edt_qr, "newpwd2");
        two.findViewById(R.id.btn_sure).performClick();
        waitForToast(two.getString(R.string.reset_two_pwd));
        type(two, R.id.edt_qr, "newpwd1");
        two.findViewById(R.id.btn_sure).performClick();
        // The stored pwd is compared to the MD5 of the new password without regard to case, which
        // shows the reset reached u1002.
        waitFor(() -> MD5Util.MD5("newpwd1").equalsIgnoreCase(server.db.byId("users", "u1002").getString("pwd")));
    }

    @Test
    public void aWrongCodeStaysOnTheFirstStep() throws Exception {
        PhoneFindOneActivity one = openWithCodeSent();
        // Picks a code that surely differs from the sent one: 111111 if 000000 was sent, otherwise
        // 000000.
        type(one, R.id.verification_code_et, "000000".equals(server.db.codes.get("13800000002")) ? "111111" : "000000");
        one.findViewById(R.id.next_btn).performClick();
        waitForToast("验证码错误");
        // A wrong code leaves the first step open.
        assertFalse(one.isFinishing());
    }

    @Test
    public void anUnknownNumberGetsNoCode() throws Exception {
        SocialNavigator.getInstance().goLogin(app, false);
        LoginActivity login = openStarted();
        login.findViewById(R.id.forget_pwd_tv).performClick();
        PhoneFindOneActivity one = openStarted();
        // A number with no user behind it.
        type(one, R.id.number_et, "13900000077");
        one.findViewById(R.id.verification_code_btn).performClick();
        waitForToast(one.getString(R.string.phone_find_is_not_exist));
    }
}
