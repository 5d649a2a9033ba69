/*
 * Binds a battery camera. The classic model list leads to the same hotspot join as ApBindTest,
 * then the password and alias are entered and the bind must succeed. Exactly one 16200 request
 * must have been sent, carrying a serial, and the alias must then show on the main screen.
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
public class BatteryCamBindTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aBatteryCameraGetsTheWifiThroughItsModuleAndIsBoundBySerialUnderTheNameGiven() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_add_btn");
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.classic_connection));
        host.tapText(host.app.getString(R.string.battery_cam_name));
        ApBindTest.joinHotspot(host, "TOSEE_000777");
        host.type("et_wifi_pwd", "secret");
        host.type("et_device_alias", "Shed");
        host.tap("btn_submit");
        assertTrue(ApBindTest.isAdded(host));
        // bound by the serial the camera's module gave (16200), then named (16224)
        assertEquals(1, host.sent(16200).size());
        // Field 9 of the one 16200 request holds the serial as a raw string, which must start with
        // the prefix checked here.
        assertTrue(host.sent(16200).get(0).get(9).asRawValue().getString().startsWith("TOCO-"));
        host.tap("btn_complete");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Shed"), 10000));
    }
}
