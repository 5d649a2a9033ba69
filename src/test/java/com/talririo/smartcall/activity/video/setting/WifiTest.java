/*
 * Sets a new Wi-Fi network on a camera from its settings and checks that the camera took it over
 * the LAN. It then checks that a doorbell's Wi-Fi row opens its own setup page, which leads to the
 * light hints.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.doorbell.setwifi.SetDoorBellWifi;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.video.LightPromptActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aCameraOnTheLanTakesTheNewWifiADoorbellOpensItsHotspotSetUp() throws Exception {
        host = AppHost.startOnMainScreen();
        // There is no wait for the main screen here: openDevice is called straight after start.
        host.openDevice(CID);
        host.tap("right_ico");

        // the camera answers the LAN ping, takes the network (UDP set-Wi-Fi) and the settings and the live view close
        host.tap("ly_wifi");
        assertTrue(host.waitFor(() -> host.top() instanceof SetCameraWifi, 10000));
        // The SSID field must be filled in with "HomeWifi" before any typing.
        assertEquals("HomeWifi", host.text("et_wifi_ssid"));
        host.type("et_wifi_ssid", "NewWifi");
        host.type("et_wifi_pwd", "secret");
        host.tap("btn_set_wifi");
        // Landing back on MyVideos shows that both the settings and the live view have closed.
        assertTrue(host.waitFor(() -> host.top() instanceof MyVideos, 10000));
        assertEquals("NewWifi", host.lan.ssid(CID));

        // a doorbell (cid 65...) has its own page, searching for the doorbell's hotspot, with the light hints
        host.openDevice("650000000001");
        host.tap("btn_doorbell_setting");
        host.tap("ly_wifi");
        assertTrue(host.top() instanceof SetDoorBellWifi);
        host.tap("add_help");
        assertTrue(host.top() instanceof LightPromptActivity);
    }
}
