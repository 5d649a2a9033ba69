/*
 * Opens the TOCO camera's device-info screen from its settings and waits up to 10 s for every
 * expected text to be shown. The expected texts are the name, CID, DID, a MAC-style address, "1",
 * the version and the battery.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TocoDeviceInfoTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsNameIdsVersionsAndBattery() throws Exception {
        host = TocoSettingTest.openSettings();
        // The battery value is put into the camera config before the screen opens, so the screen
        // reads 64 and must show it as "64%".
        TocoPlayerTest.camera().put("battery_percent", 64);
        host.tap("ly_devinfo");
        assertTrue(host.top() instanceof TOCODeviceInfoDetailActivity);
        assertTrue(host.waitFor(() -> host.visibleTexts().containsAll(Arrays.asList("Front door",
                TocoPlayerTest.CID, TocoPlayerTest.DID, "02:00:00:00:00:01", "1", "1.0.0", "64%")), 10000));
    }
}
