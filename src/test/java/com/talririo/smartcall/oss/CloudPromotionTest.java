/*
 * Checks the cloud promotion flow: with a promotion set to run, a login followed by the main
 * screen shows the promotion dialog, sets the OSS_ACTIVITY red-dot feature, and the dialog's
 * confirm button opens a WebViewActivity whose URL holds both tokens and the promotion id. The
 * host is started without the main screen so that the promotion dates can be set before the app
 * logs in.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.FeatureReddotManger;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.base.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudPromotionTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aRunningPromotionPopsUpOnceTheMainScreenIsIdleMarksTheMenuAndOpensItsPage() throws Exception {
        host = AppHost.start();
        // the data file's promotion has ended; this one runs from yesterday for a month
        host.http.cloud().setActivityDays(-1, 30);
        host.saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));
        // The main screen is started only after MyApp reports the login, so the dialog comes up on
        // a logged-in session.
        host.start(new Intent(host.app, MyVideos.class), -1);

        // Both conditions are polled together, since a shown dialog alone could be another one;
        // its text must be the promotion's.
        assertTrue(host.waitFor(() -> AppHost.shownDialog() != null
                && host.visibleTexts().contains("First month of cloud storage free"), 20000));
        assertTrue(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.OSS_ACTIVITY));
        // the page's link carries the AI service's token too, which its own login brings after the cloud login's
        assertTrue(host.waitFor(() -> Oss.get().totalToken != null, 10000));
        host.tap("activity_notify_confirm");
        assertTrue(host.top() instanceof WebViewActivity);
        String url = shadowOf((WebView) host.find("web_view")).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows the tokens that were
        // actually sent.
        assertTrue(url, url.contains("/oss/v1/activity_page?token=" + Oss.get().cloudToken.token
                + "&aitoken=" + Oss.get().totalToken.token));
        assertTrue(url.contains("&id=standin-first-month"));
        host.back();

        // the menu's promotion row carries the red dot
        host.tap("home_menu_btn");
        // The hint is read only after the menu is opened, and its visibility mirrors the red-dot
        // feature asserted above.
        assertTrue(host.find("oss_new_event_hint").getVisibility() == View.VISIBLE);
    }
}
