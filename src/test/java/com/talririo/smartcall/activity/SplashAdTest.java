/*
 * Runs the splash screen as a returning user would see it. The Config annotation swaps the
 * application class for ReturningUser, which stores consent and a saved splash ad entry while the
 * application attaches. One test checks that the unfilled ad does not hold up the login screen,
 * that the login screen is opened only once, and that the ad list is fetched again. The other
 * checks that a saved session goes straight to the main screen.
 */
package com.talririo.smartcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SplashAdTest.ReturningUser.class)
public class SplashAdTest {

    /**
     * The app as a user who agreed on an earlier run finds it: consent given, the ad list of that run saved.
     */
    public static class ReturningUser extends MyApp {
        @Override
        protected void attachBaseContext(Context base) {
            // super runs first so the base context exists before the preferences are written.
            // Writing here, before onCreate, lets the application find them at startup, as the
            // test's first assertion on MyApp.ads shows.
            super.attachBaseContext(base);
            PreferencesUtils.putBoolean(this, "isAgree", true);
            PreferenceUtil.setADConfig("[{\"page\":\"splash\",\"adp\":\"ca-app-pub-standin/splash\",\"type\":2,\"close_button\":true}]");
        }
    }

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theSavedSplashAdGoesUnfilledAndTheLoginScreenFollowsOnce() throws Exception {
        // The saved entry is already in MyApp.ads before the host starts, so the application has
        // read the saved config by this point.
        assertEquals("splash", MyApp.ads.get(0).getPage());
        host = AppHost.start();
        long shown = SystemClock.uptimeMillis();
        host.launch();

        assertTrue(host.waitFor(() -> host.top() instanceof SmartCall, 10000));
        // SmartCall must be on top within 5 s of the launch. After 3 more seconds, more than 5 s
        // have passed and the back stack is still one activity deep, so the login screen was not
        // started a second time.
        assertTrue(SystemClock.uptimeMillis() - shown < 5000);
        host.waitFor(() -> false, 3000);
        assertTrue(SystemClock.uptimeMillis() - shown > 5000);
        assertEquals(1, host.depth());
        // the ad list is downloaded again (from the HTTP stand-in) and saved
        assertTrue(host.waitFor(() -> host.http.posted("/api/web/v1/no/app/advertisement/vendor/list").size() == 1, 5000));
    }

    @Test
    public void aSavedSessionGoesToTheMainScreen() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        // The session id is saved after the host starts but before launch, so the splash already
        // finds it on its first read.
        PreferenceUtil.setSessionId(host.app, "S-saved");
        host.launch();

        assertTrue(host.waitFor(() -> host.top() instanceof MyVideos, 10000));
        assertEquals(1, host.depth());
    }
}
