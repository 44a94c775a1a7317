package com.pelvovio;

import com.pelvovio.presentation.view.activity.login.LoginActivity;
import com.pelvovio.utils.VersionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertTrue;

/**
 * When the anonymous login keeps failing (the backend no longer knows the anonymous user), Splash sends the
 * logged-out user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartLoginTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void failedAnonymousLoginOpensLogin() throws Exception {
        host.server.db.t("users").remove(host.server.db.byId("users", "sys-anonymous"));
        new VersionHelper().saveVersion(host.boot());
        host.launch();
        assertTrue(host.follow(LoginActivity.class).getIntent().getBooleanExtra("bool", false));
    }
}
