/*
 * Opens camera 210000000001, whose settings cloud row starts at Activate, taps the row and checks
 * that it turns to Opened and that the server recorded a seven-day service. cloudRow is shared
 * with CloudPagesTest to reach that row from a camera's live view.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.widget.ConfigItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeActivationTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theSettingsCloudRowOffersTheFreeServiceAndATapOpensIt() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice("210000000001");
        ConfigItemLayout row = cloudRow(host, "Activate");

        host.tap("ly_cloud");
        // The row's own view is polled, because the new state only shows after the server's
        // answer.
        assertTrue(host.waitFor(() -> "Opened".equals(String.valueOf(row.value.getText())), 10000));
        long[] service = host.http.cloud().service("210000000001");
        assertEquals(2, service[0]);
        // service[1] is an end time in seconds and must lie seven days (604800 s) from now,
        // allowing 60 seconds of slack for the test's run.
        assertEquals(7 * 86400, service[1] - System.currentTimeMillis() / 1000, 60);
    }

    /**
     * From the camera's live view: its settings and their cloud row, once it shows the state.
     */
    static ConfigItemLayout cloudRow(AppHost host, String state) throws Exception {
        // Must be called with the camera's live view on top, since right_ico is tapped there.
        host.tap("right_ico");
        assertTrue(host.top() instanceof DeviceSettingActivity);
        ConfigItemLayout row = (ConfigItemLayout) host.find("ly_cloud");
        // Polled for up to 20 seconds, because the row gets its state after the screen opens; the
        // row is returned so callers can keep polling the same view.
        assertTrue(host.waitFor(() -> state.equals(String.valueOf(row.value.getText())), 20000));
        return row;
    }
}
