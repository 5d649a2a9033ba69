/*
 * Gives the camera a wrong Wi-Fi password. The bind page opens, and the camera's hotspot must
 * still be among the visible networks. Once the main looper's clock is moved forward, the result
 * text must read as timed out.
 */
package com.talririo.smartcall.activity.add;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WrongWifiPasswordTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aCameraGivenAWrongPasswordStaysOnItsHotspotAndTheBindTimesOut() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_add_btn");
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.ap_connection));
        ApBindTest.joinHotspot(host, "DOG-123456");
        host.type("et_wifi_pwd", "wrong");
        host.tap("btn_submit");
        assertTrue(host.waitFor(() -> host.find("tv_bind_state") != null, 30000));
        // the camera refused the network: it keeps its hotspot and never comes online to be bound
        assertTrue(host.lan.visibleNetworks().stream().anyMatch(n -> n[0].equals("DOG-123456")));
        // idleFor moves the main looper's clock forward 371 seconds and runs whatever falls due,
        // so the app's timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(371));
        String timedOut = host.app.getString(R.string.TIMEOUT_TRY_AGIN);
        assertTrue(host.waitFor(() -> timedOut.equals(host.text("tv_bind_state")), 10000));
    }
}
