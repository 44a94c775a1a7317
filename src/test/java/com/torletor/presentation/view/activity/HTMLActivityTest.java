/*
 * Checks that an http action URI routed through the navigator opens the in-app web screen, and
 * that its web view loads exactly that address on the stub server.
 */
package com.torletor.presentation.view.activity;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HTMLActivityTest extends SocialScreenTest {

    @Test
    public void aWebLinkOpensInTheAppsWebPage() throws Exception {
        String url = server.httpBase() + "files/badge1.png";
        SocialNavigator.getInstance().goActionUri(app, Uri.parse(url));
        HTMLActivity screen = openStarted();
        WebView web = (WebView) screen.findViewById(R.id.Container);
        // Robolectric's web view shadow records the last URL passed to it, so the check compares
        // the address string and fetches nothing.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
