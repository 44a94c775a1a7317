/*
 * Drives the registration screen against the stub server. A number is typed and a code is
 * requested, and the server stores that code under the number. Registering with the code then
 * either succeeds or is refused. openWithCodeSent is the shared setup for the two code tests and
 * must come first in them: it logs out, opens the screen and waits until the code exists.
 */
package com.pelvovio.presentation.view.activity.login;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends MiscScreenTest {

    /**
     * Leaves the screen with a code requested and the password typed, but with no code entered
     * yet.
     */
    private RegisterActivity openWithCodeSent(String phone) throws Exception {
        logOut();
        SocialNavigator.getInstance().goRegister(app, false);
        RegisterActivity screen = openStarted();
        type(screen, R.id.number_et, phone);
        screen.findViewById(R.id.verification_code_btn).performClick();
        // The code arrives later rather than during the click, so this waits until the server's
        // code map holds the number before anything reads it.
        waitFor(() -> server.db.codes.containsKey(phone));
        type(screen, R.id.pwd_et, "abc123");
        return screen;
    }

    @Test
    public void aNewNumberWithItsCodeRegistersAndGoesOnToCompleteTheProfile() throws Exception {
        RegisterActivity screen = openWithCodeSent("13900000009");
        type(screen, R.id.verification_code_et, server.db.codes.get("13900000009"));
        screen.findViewById(R.id.regist_btn).performClick();
        // A successful registration starts the next screen. peek leaves that screen queued, so the
        // assertion below can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PerfectInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000009", server.db.first("users", u -> "13900000009".equals(u.getString("telephone"))).getString("loginName"));
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingIsRegistered() throws Exception {
        RegisterActivity screen = openWithCodeSent("13900000008");
        // Chooses a code that is sure to differ from the stored one: 111111 if the server sent
        // 000000, otherwise 000000.
        type(screen, R.id.verification_code_et, "000000".equals(server.db.codes.get("13900000008")) ? "111111" : "000000");
        screen.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> dialogShows(screen.getString(R.string.regist_code_error_hint)));
        // After the refusal the register button is enabled again, and no user row exists for the
        // number.
        assertTrue(screen.findViewById(R.id.regist_btn).isEnabled());
        assertNull(server.db.first("users", u -> "13900000008".equals(u.getString("telephone"))));
    }

    @Test
    public void aRegisteredNumberGetsNoCode() throws Exception {
        logOut();
        SocialNavigator.getInstance().goRegister(app, false);
        RegisterActivity screen = openStarted();
        type(screen, R.id.number_et, "13800000002");
        screen.findViewById(R.id.verification_code_btn).performClick();
        // The number is treated as already registered, so the request is refused with a dialog and
        // no code is stored for it.
        waitFor(() -> dialogShows(screen.getString(R.string.regist_registed_hint)));
        assertTrue(screen.findViewById(R.id.verification_code_btn).isEnabled());
        assertNull(server.db.codes.get("13800000002"));
    }
}
