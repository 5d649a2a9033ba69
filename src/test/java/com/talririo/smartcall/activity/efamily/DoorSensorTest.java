/*
 * Opens the door sensor from the main screen's device list and checks that MagneticActivity comes
 * up showing the sensor's name and the DEVICE_ONLINE string.
 */
package com.talririo.smartcall.activity.efamily;

import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.efamily.magnetic.MagneticActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorSensorTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theDoorSensorsRowOpensItsPage() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice("110000000005");
        // Checked straight after openDevice, with no wait for the page.
        assertTrue(host.top() instanceof MagneticActivity);
        assertTrue(host.visibleTexts().contains("Back entry"));
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.DEVICE_ONLINE)));
    }
}
