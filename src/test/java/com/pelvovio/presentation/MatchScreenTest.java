package com.pelvovio.presentation;

import com.pelvovio.app.RuntimeContext;
import com.torletor.SocialContext;
import com.torletor.presentation.SocialScreenTest;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The app's match screens against the backend stand-in: the app's own Application has started, u1001 (张伟) is
 * logged in, and the app's RuntimeContext takes the login as on a device (its user database, its preferences).
 */
public abstract class MatchScreenTest extends SocialScreenTest {

    /** The host binds the app's declared TransoService when the Application binds it at start, as Android does. */
    @BeforeClass
    public static void bindDeclaredServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void appTakesTheLogin() {
        SocialContext.getInstance().setHook(RuntimeContext.getInstance());
        RuntimeContext.getInstance().login();
    }
}
