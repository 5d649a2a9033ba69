/*
 * Takes an offline doorbell from its page through settings to its Wi-Fi screen, where the phone
 * joins the doorbell's hotspot and picks a network. It sends a wrong password and then the right
 * one. Each outcome is read from the newest toast. Success is also checked in the simulated LAN's
 * record of the doorbell's network, and by the doorbell page coming back showing it online.
 */
package com.talririo.smartcall.activity.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.doorbell.setwifi.SetDoorBellWifi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoorbellWifiTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theOfflineDoorbellsPageLeadsToItsWifiWhichItTakesOnItsHotspot() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice("650000000001");
        assertTrue(host.top() instanceof DoorBellActivity);
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.DEVICE_OFFLINE)));
        host.tap("btn_doorbell_setting");
        host.tap("ly_wifi");
        assertTrue(host.top() instanceof SetDoorBellWifi);
        // the phone finds the doorbell's hotspot, joins it and the doorbell answers
        host.tap("btn_next");
        // Checks that the field is both present and shown, so a password field that exists but is
        // hidden does not end the wait.
        assertTrue(host.waitFor(() -> host.find("wifi_pwd") != null && host.find("wifi_pwd").isShown(), 30000));
        host.tap("layout_wifi_name");
        host.tapItem("wifi_list", "HomeWifi");
        // a wrong password: the doorbell refuses it, the screen says so and stays
        host.type("wifi_pwd", "wrong");
        host.tap("start");
        String failed = host.app.getString(R.string.SETTINGS_FAILED);
        // Polls the newest toast for up to ten seconds; until a toast with this text appears, the
        // comparison stays false and the wait goes on.
        assertTrue(host.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // After a refused password the Wi-Fi screen must still be on top, so the user can try
        // again.
        assertTrue(host.top() instanceof SetDoorBellWifi);
        host.type("wifi_pwd", "secret");
        host.tap("start");
        String done = host.app.getString(R.string.doorbell_setwifi_done);
        assertTrue(host.waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // Proves the right password reached the device, not just that the app showed the success
        // toast.
        assertEquals("HomeWifi", host.lan.ssid("650000000001"));
        assertTrue(host.waitFor(() -> host.top() instanceof DoorBellActivity
                && host.visibleTexts().contains(host.app.getString(R.string.DEVICE_ONLINE)), 10000));
    }
}
