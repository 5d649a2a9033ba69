/*
 * Binds a camera through its hotspot. The test searches and joins the hotspot, then fills in the
 * Wi-Fi password and alias and submits, and the result page must report success. The server must
 * then hold the expected value for the device, only one bind request may have been sent, and the
 * new name must appear on the main screen. joinHotspot and isAdded are shared by the other binding
 * tests in this package.
 */
package com.talririo.smartcall.activity.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.publicApi.MsgPackUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApBindTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aCameraOnItsHotspotGetsTheHomeWifiAndIsBoundUnderTheNameGiven() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_add_btn");
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.ap_connection));
        joinHotspot(host, "DOG-123456");
        // on the hotspot, the camera answered: its Wi-Fi page, with the network the phone was on
        assertEquals("HomeWifi", host.text("et_wifi_ssid"));
        host.type("et_wifi_pwd", "secret");
        host.type("et_device_alias", "Porch");
        host.tap("btn_submit");
        assertTrue(isAdded(host));
        // Waits until the server has a value under key 543 for the new device, then checks it
        // against the MessagePack encoding of false.
        assertTrue(host.waitFor(() -> host.server.dp("210000123456", 543) != null, 10000));
        assertArrayEquals(MsgPackUtils.pack(false), host.server.dp("210000123456", 543));
        // one bind request, though the camera answered the Wi-Fi and then left its hotspot
        host.waitFor(() -> false, 2000);
        assertEquals(1, host.sent(1016).size());
        host.tap("btn_complete");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Porch"), 10000));
    }

    /** Searches for hotspots and joins the device's: its Wi-Fi page opens. */
    static void joinHotspot(AppHost host, String hotspot) throws Exception {
        host.tap("btn_search");
        assertTrue(host.waitFor(() -> host.find("search_result_listView") != null, 30000));
        host.tapItem("search_result_listView", hotspot);
        assertTrue(host.waitFor(() -> host.find("et_wifi_pwd") != null, 30000));
    }

    /** Whether the result page says the device was added. */
    static boolean isAdded(AppHost host) throws Exception {
        String added = host.app.getString(R.string.ADD_SUCC_1);
        return host.waitFor(() -> host.find("tv_bind_state") != null && added.equals(host.text("tv_bind_state")), 60000);
    }
}
