/*
 * Drives the app from its main screen through four entry points to the cloud web pages and checks
 * the URL each WebView was last asked to load and the content the server returns for it.
 * Robolectric's WebView records the URL without fetching it, so page() fetches the same URL with
 * OkHttp to read the body. Both the cloud and AI logins must finish first, because the URLs carry
 * cloudToken and totalToken.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.WebPlayerActivity;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CloudPagesTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Runs after every test, failed or not, to stop the host that test started.
        host.stop();
    }

    @Test
    public void theMenuAndTheCamerasCloudRowOpenTheCloudPagesWithTheCloudToken() throws Exception {
        host = AppHost.startOnMainScreen();
        // The 40-second wait covers both logins, since the URLs below read cloudToken and
        // totalToken, which are only set by them.
        assertTrue(host.waitFor(() -> Oss.get().isLogin() && Oss.get().isAiLogin(), 40000));
        String base = RobotAddressV2.get().getFinalAddress();

        // side menu: cloud storage -> the device list page
        host.tap("home_menu_btn");
        host.tap("oss_service");
        assertTrue(host.top() instanceof WebViewActivity);
        String list = loaded();
        // The expected URL fixes the parameter order (token, then lang), so any reordering fails
        // this equality.
        assertEquals(base + "/oss/v1/device_list?token=" + Oss.get().cloudToken.token + "&lang=en-us", list);
        assertTrue(page(list).contains("Lobby (opened until "));
        assertTrue(page(list).contains("Doorbell (expired)"));
        host.back();

        // side menu: more services, with the AI token
        host.tap("home_menu_btn");
        host.tap("more_service");
        assertTrue(page(loaded()).contains("More services for a@b"));
        // The AI token is matched as a substring after an ampersand, so it must follow some other
        // parameter, but the rest of the URL is free.
        assertTrue(loaded().contains("&token=" + Oss.get().totalToken.token));
        host.back();

        // the live view's cloud storage row: the camera's recordings page, after the cloud login
        host.openDevice("170000000001");
        host.tapText(host.app.getString(com.talririo.jiafeigou.R.string.Cloud_storage));
        assertTrue(host.top() instanceof WebPlayerActivity);
        // The player's WebView has no URL right after the screen opens, so this polls for up to 10
        // seconds until one is recorded.
        assertTrue(host.waitFor(() -> loaded("web_player_view") != null, 10000));
        assertTrue(loaded("web_player_view").startsWith(base + "/oss/v1/get_play_page?sn=170000000001&token="));
        assertTrue(page(loaded("web_player_view")).contains("Lobby recordings: 1700000000+10s 1700000010+10s 1700000020+10s"));
        host.back();

        // its settings row shows the service's state and opens its service page
        FreeActivationTest.cloudRow(host, "Opened");
        host.tap("ly_cloud");
        assertTrue(host.waitFor(() -> host.top() instanceof WebViewActivity, 10000));
        assertTrue(loaded().startsWith(base + "/oss/v1/get_service_status?sn=170000000001&token="));
        assertTrue(page(loaded()).contains("Lobby: opened until "));
    }

    private String loaded() {
        return loaded("web_view");
    }

    /**
     * Reads, through Robolectric's shadow, the last URL handed to the WebView with the given view
     * id; it is null until one was loaded.
     */
    private String loaded(String webView) {
        return shadowOf((WebView) host.find(webView)).getLastLoadedUrl();
    }

    /** The page as the stand-in serves it (Robolectric's WebView doesn't load it). */
    private static String page(String url) throws Exception {
        // Uses a new OkHttpClient per call and closes the response through try-with-resources
        // after reading the whole body as a string.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
