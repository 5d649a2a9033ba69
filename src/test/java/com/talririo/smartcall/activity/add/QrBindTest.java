/*
 * Binds a camera by QR code. After the Wi-Fi password is submitted, the server must have received
 * exactly one 16222 request before the confirm button is enabled. The device then reads the code
 * on screen, and confirming ends on the success page. With no alias typed, the device then appears
 * on the main screen under its cid.
 */
package com.talririo.smartcall.activity.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrBindTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theCameraReadsTheWifiAndTheServersCodeOffTheScreenAndIsBound() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_add_btn");
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.battery_cam_QR));
        host.type("et_wifi_pwd", "secret");
        host.tap("btn_submit");
        // the code the server took (16222) is in the QR code with the Wi-Fi
        assertTrue(host.waitFor(() -> host.find("btn_confirm") != null && host.find("btn_confirm").isEnabled(), 10000));
        assertEquals(1, host.sent(16222).size());
        // The device with this cid reads the QR code now on screen.
        host.showQrCode("210000123456");
        host.tap("btn_confirm");
        assertTrue(ApBindTest.isAdded(host));
        host.tap("btn_complete");
        // No alias was typed, so the main screen lists the device by its cid.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("210000123456"), 10000));
    }
}
