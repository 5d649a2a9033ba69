/*
 * Adds a wired device to the account, starting from the main screen. It picks the wired connection
 * type, searches the LAN, chooses the listed device by its id, names it "Gate" and binds it. It
 * then checks that the device shows under that name and that the video list is still on top after
 * the result page's timeout has passed.
 */
package com.talririo.smartcall.activity.add;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.MyVideos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WiredBindTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aWiredDeviceOnTheLanIsFoundNamedAndBound() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_add_btn");
        // The row is matched by its localized label, so the test does not depend on the row's
        // position.
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.DEVICE_WIRED_CONNECTION));
        host.tap("btn_search");
        // only the wired device of the LAN is listed (the others are on Wi-Fi)
        assertTrue(host.waitFor(() -> host.find("search_result_listView") != null, 10000));
        host.tapItem("search_result_listView", "347000654321");
        host.type("et_device_name", "Gate");
        host.tap("start");
        // Reuses the bind test's own check that the device now appears as added.
        assertTrue(ApBindTest.isAdded(host));
        host.tap("btn_complete");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Gate"), 10000));
        // the result page's three-minute timeout comes after the page has gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(host.top() instanceof MyVideos);
    }
}
