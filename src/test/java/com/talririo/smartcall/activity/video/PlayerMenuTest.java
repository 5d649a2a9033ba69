/*
 * Checks the live player's menu entries for three device types, driving the app through AppHost.
 * Each menu entry is tapped by its localized text. The test then waits until the top activity is
 * the expected screen and goes back, so the next entry is again tapped from the player.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Only the end of the full class name is matched, so the screen's package is not checked. If
     * the screen is not on top within 5 s, the assertion fails.
     */
    private void opens(int menuText, String screen) throws Exception {
        host.tapText(host.app.getString(menuText));
        // routes open on ARouter's own thread
        assertTrue(host.waitFor(() -> host.top().getClass().getName().endsWith(screen), 5000));
        host.back();
    }

    @Test
    public void theMenuOpensTheDevicesScreens() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice(LivePlayTest.CID);
        opens(R.string.SHARE, ".NearSharedActivity");
        opens(R.string.SECURE, ".SafeProtectActivity");
        opens(R.string.Cloud_storage, ".WebPlayerActivity");
        // The right-hand icon opens the device settings, whose simple class name is compared
        // exactly.
        host.tap("right_ico");
        assertEquals("DeviceSettingActivity", host.top().getClass().getSimpleName());
        host.back();
        // One back leaves the settings and the next leaves the player, so the next openDevice
        // starts from the main screen.
        host.back();

        // an access controller and an attendance machine
        host.openDevice("347000000001");
        opens(R.string.face_manage, ".FaceManagerActivity");
        opens(R.string.access_control_manage, ".AccessRecordActivity");
        // Leaves the access controller's player before the attendance machine is opened.
        host.back();
        host.openDevice("361000000001");
        opens(R.string.attendance_manage, ".KaoqinActivity");
    }
}
