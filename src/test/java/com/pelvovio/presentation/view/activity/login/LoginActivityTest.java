package com.pelvovio.presentation.view.activity.login;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.utils.AccountManagerHelper;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends MiscScreenTest {

    private LoginActivity open() throws Exception {
        logOut();
        SocialNavigator.getInstance().goLogin(app, false);
        return openStarted();
    }

    @Test
    public void anAccountAndItsPasswordLogInAndGoHome() throws Exception {
        LoginActivity screen = open();
        type(screen, R.id.number_et, "13800000002");
        type(screen, R.id.pwd_et, "123456");
        screen.findViewById(R.id.login_btn).performClick();
        waitForFinish(screen);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000002", AccountManagerHelper.getInstance().getAccount());
    }

    @Test
    public void aWrongPasswordShowsTheBackendsErrorAndStays() throws Exception {
        LoginActivity screen = open();
        type(screen, R.id.number_et, "13800000002");
        type(screen, R.id.pwd_et, "654321");
        screen.findViewById(R.id.login_btn).performClick();
        waitForToast("用户名或密码错误");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPlatformLoginShowsTheRefusalOfTheShareStandIn() throws Exception {
        LoginActivity screen = open();
        screen.findViewById(R.id.login_qq).performClick();
        waitForToast(screen.getString(R.string.auth_error));
    }

    @Test
    public void theLoginButtonWaitsForAPhoneOrMailAndAPasswordOfTheRightLength() throws Exception {
        LoginActivity screen = open();
        type(screen, R.id.number_et, "1380000");
        type(screen, R.id.pwd_et, "123456");
        assertFalse(screen.findViewById(R.id.login_btn).isEnabled());
        type(screen, R.id.number_et, "zw@pelvovio.cn");
        assertTrue(screen.findViewById(R.id.login_btn).isEnabled());
        type(screen, R.id.pwd_et, "");
        assertFalse(screen.findViewById(R.id.login_btn).isEnabled());
    }
}
