/*
 * Covers a scan that finds no hotspot. With location turned off, the search leads to a page whose
 * confirm button sends the user to the Wi-Fi settings. The hotspot is then joined there, the
 * camera's Wi-Fi page opens, and the bind completes as in ApBindTest.
 */
package com.talririo.smartcall.activity.add;

import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualHotspotJoinTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void whenTheScanFindsNoHotspotTheUserJoinsItInTheSettingsAndTheCameraIsBound() throws Exception {
        host = AppHost.startOnMainScreen();
        // without location the phone's scan finds nothing: the page that sends the user to the Wi-Fi settings
        host.phone.setLocation(false);
        host.tap("home_add_btn");
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.ap_connection));
        host.tap("btn_search");
        // btn_sure can exist before it is shown, so both are checked.
        assertTrue(host.waitFor(() -> host.find("btn_sure") != null && host.find("btn_sure").isShown(), 30000));
        host.tap("btn_sure");
        // Acts as the user joining the hotspot in the Wi-Fi settings the app opened and coming
        // back.
        host.joinInSettings("DOG-123456");
        assertTrue(host.waitFor(() -> host.find("et_wifi_pwd") != null, 30000));
        host.type("et_wifi_pwd", "secret");
        host.tap("btn_submit");
        assertTrue(ApBindTest.isAdded(host));
    }
}
