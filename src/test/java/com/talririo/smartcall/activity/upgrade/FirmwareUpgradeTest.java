/*
 * Runs a firmware upgrade end to end on the online camera. The offer is accepted, and the app
 * confirms the device has a newer version. The button then offers download and install with the
 * package size, and one tap carries the file through download, check and hand-over until the
 * camera reports the new version.
 */
package com.talririo.smartcall.activity.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theNewFirmwareIsDownloadedCheckedAndHandedToTheCameraWhichThenRunsIt() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice("170000000002");
        String offer = host.app.getString(R.string.DEVICE_UPGRADE_POP);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(offer), 10000));
        host.tapText(host.app.getString(R.string.WELL_OK));
        DeviceUpgradeManager upgrades = DeviceUpgradeManager.getInstance();
        // isNewCidVersion turns true once the catalogue check for this cid has come back, and the
        // button text depends on it.
        assertTrue(host.waitFor(() -> upgrades.isNewCidVersion("170000000002"), 10000));
        assertEquals(host.app.getString(R.string.Tap1a_DownloadInstall, upgrades.getFirmwarePackageSize("170000000002")),
                host.text("firmware_upgrade_button"));
        host.tap("firmware_upgrade");
        String done = host.app.getString(R.string.Tap1_FirmwareUpdateSuc);
        // Allows up to 60 seconds for the whole chain. String.valueOf turns the toast's
        // CharSequence, or null before any toast, into a String that equals can match.
        assertTrue(host.waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 60000));
        // The device now runs the offered version, so nothing newer is pending.
        assertFalse(upgrades.isNewCidVersion("170000000002"));
        // The version row is a compound view whose value sits in its tv_value child.
        assertEquals("3.4.0", ((TextView) host.find("firmware_current_version").findViewById(R.id.tv_value)).getText().toString());
    }
}
