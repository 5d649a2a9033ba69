/*
 * Switches a camera's mount mode twice through its settings picker. Each choice must reach both
 * the server config field "tly" and the camera over the LAN, and reopening settings must show the
 * last choice. choose() opens the perspective row, taps the chosen layout and goes back, so each
 * call leaves the settings screen on top.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerspectiveTest {

    private static final String CID = "520000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theMountModeGoesToTheCameraThroughTheServerAndTheLan() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        SettingsSteps.open(host, CID);

        // wall mount (1), then ceiling mount (0): 1118 -> 1117 from the server, and the LAN broadcast
        choose("rLayout_perspective_horizontal");
        assertTrue(host.waitFor(() -> "1".equals(host.server.config(CID).get("tly").getAsString()), 10000));
        assertTrue(host.waitFor(() -> host.lan.mountMode(CID) == 1, 10000));
        // The PWD_OK_2 toast is awaited only after the first change. The second change is checked
        // through the server and LAN values alone.
        assertTrue(host.waitFor(() -> host.app.getString(R.string.PWD_OK_2).equals(ShadowToast.getTextOfLatestToast()), 10000));
        choose("rLayout_perspective_vertical");
        assertTrue(host.waitFor(() -> "0".equals(host.server.config(CID).get("tly").getAsString()), 10000));
        assertTrue(host.waitFor(() -> host.lan.mountMode(CID) == 0, 10000));

        host.back();
        SettingsSteps.open(host, CID);
        // Ceiling mount (0) is the last value set, and it must read back as the
        // Tap1_Camera_Overlook text.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(host.app.getString(R.string.Tap1_Camera_Overlook)), 10000));
    }

    private void choose(String mode) throws Exception {
        host.tap("ly_perspective");
        host.tap(mode);
        host.back();
    }
}
