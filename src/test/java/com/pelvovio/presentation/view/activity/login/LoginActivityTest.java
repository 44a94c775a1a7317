/*
 * Exercises login. A valid account and password close the screen, start home and store the
 * account. Five log-out and log-in rounds must leave no uncaught exception on any thread. A login
 * sent right after logging out must end with the named user in both contexts. A wrong password and
 * a platform login show errors. The button is enabled only for a well-formed account and a
 * password of the right length.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortera.transo.TransoContext;
import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.setting.SettingActivity;
import com.pelvovio.utils.AccountManagerHelper;
import com.torletor.SocialContext;
import com.torletor.data.LoginService;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends MiscScreenTest {

    /**
     * Logs out first so the screen opens for a signed-out app, then starts it through the app's
     * navigator and takes the screen it started.
     */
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
        // After the login screen closes, the next started activity must be home.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13800000002", AccountManagerHelper.getInstance().getAccount());
        // Home loads the user's teams: its 主页 tab shows 李强's team without a pull
        final HomeActivity shown = open(HomeActivity.class, home);
        // The fragment is read again on each poll, so the check sees the tab as it fills.
        waitFor(() -> texts(shown.getCurrentFragment().getView()).contains("海淀雄鹰"));
    }

    @Test
    public void fiveRoundsOfLoggingOutAndInThrowNothingOnAWorkerThread() throws Exception {
        // A copy-on-write list, because the handler may be called from worker threads while the
        // main thread reads it.
        final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Every uncaught exception, on any thread, lands in the list instead of stopping the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // The first round opens home from a plain intent. Each later round reuses the intent
            // the previous login started.
            Intent home = new Intent(app, HomeActivity.class);
            for (int i = 0; i < 5; i++) {
                open(HomeActivity.class, home);
                SettingActivity.startActivity(caller());
                ((SettingActivity) openStarted()).findViewById(R.id.btn_exit).performClick();
                LoginActivity screen = openStarted();
                type(screen, R.id.number_et, "13800000002");
                type(screen, R.id.pwd_et, "123456");
                screen.findViewById(R.id.login_btn).performClick();
                waitForFinish(screen);
                home = shadowOf(app).getNextStartedActivity();
            }
            // Lets pending replies finish, so exceptions from late callbacks are caught before the
            // check.
            letRepliesArrive();
            // Comparing with "[]" puts every caught throwable into the failure message.
            assertEquals("[]", thrown.toString());
        } finally {
            // Restores the previous handler, so later tests keep the default behavior.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aLoginRightAfterLoggingOutWinsOverTheLogOutsAnonymousLogin() throws Exception {
        // A one-element array, so the anonymous receiver can change the count.
        final int[] answered = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Counts only successes. A missing status defaults to -1, which never matches
                // STATUS_SUCCESS.
                answered[0] += intent.getIntExtra("status", -1) == LoginService.STATUS_SUCCESS ? 1 : 0;
            }
        }, new IntentFilter(TransoContext.LOGIN_STATUS_CHANGE_BROADCAST_ACTION));
        SettingActivity.startActivity(caller());
        SettingActivity setting = openStarted();
        // Logging out sends an anonymous login of its own, whose answer competes with the login
        // below.
        setting.findViewById(R.id.btn_exit).performClick();
        // the login screen's login at once; both answers come in before the main thread gets to them
        LoginService.getInstance().login("13800000001", "123456");
        // The sleep lets both answers arrive before the main thread handles either of them, which
        // is the ordering under test.
        Thread.sleep(300);
        // Two successes, one for each login, and a valid user before the final check.
        waitFor(() -> answered[0] >= 2 && SocialContext.getInstance().isValidUser());
        // Both contexts must name u1001, so the account login's answer was applied last.
        assertEquals("u1001", SocialContext.getInstance().getCurrentUserId());
        assertEquals("u1001", TransoContext.getInstance().getCurrentUserId());
    }

    @Test
    public void aWrongPasswordShowsTheBackendsErrorAndStays() throws Exception {
        LoginActivity screen = open();
        type(screen, R.id.number_et, "13800000002");
        type(screen, R.id.pwd_et, "654321");
        screen.findViewById(R.id.login_btn).performClick();
        waitForToast("用户名或密码错误");
        // A refused login leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPlatformLoginShowsTheRefusalOfTheShareStandIn() throws Exception {
        LoginActivity screen = open();
        screen.findViewById(R.id.login_qq).performClick();
        // The platform login's refusal shows as the app's auth error text.
        waitForToast(screen.getString(R.string.auth_error));
    }

    @Test
    public void theLoginButtonWaitsForAPhoneOrMailAndAPasswordOfTheRightLength() throws Exception {
        LoginActivity screen = open();
        // Seven digits are too short for a phone number, so the button stays off even with a
        // six-character password.
        type(screen, R.id.number_et, "1380000");
        type(screen, R.id.pwd_et, "123456");
        assertFalse(screen.findViewById(R.id.login_btn).isEnabled());
        // A mail address is accepted in place of a phone number.
        type(screen, R.id.number_et, "zw@pelvovio.cn");
        assertTrue(screen.findViewById(R.id.login_btn).isEnabled());
        // Clearing the password turns the button off again.
        type(screen, R.id.pwd_et, "");
        assertFalse(screen.findViewById(R.id.login_btn).isEnabled());
    }
}
