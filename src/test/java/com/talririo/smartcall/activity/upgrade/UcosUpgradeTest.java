/*
 * A camera running firmware older than the copy the app carries gets the upgrade offer. Accepting
 * it opens UpgradeDogActivity, which takes the camera through the upgrade from the phone. Success
 * shows on the button text, after which the server holds the new version under property 207 for
 * that camera.
 */
package com.talririo.smartcall.activity.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.addDevice.UpgradeDogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UcosUpgradeTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anOldCameraFetchesTheAppsFirmwareFromThePhoneAndRunsIt() throws Exception {
        host = AppHost.startOnMainScreen();
        // the first-generation camera runs 2.4.5, older than the 2.4.6.35 the app carries
        host.openDevice("100000000007");
        String offer = host.app.getString(R.string.DEVICE_UPGRADE_POP);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(offer), 10000));
        host.tapText(host.app.getString(R.string.WELL_OK));
        assertTrue(host.top() instanceof UpgradeDogActivity);
        String done = host.app.getString(R.string.FINISHED);
        // Allows up to 30 seconds for the button to read FINISHED, which ends the phone's part.
        assertTrue(host.waitFor(() -> done.equals(host.text("update_btn")), 30000));
        // Waits for the property to exist, since assertArrayEquals fails at once on a null array.
        assertTrue(host.waitFor(() -> host.server.dp("100000000007", 207) != null, 5000));
        // The comparison is on packed bytes, so the stored value must be exactly this MessagePack
        // string.
        assertArrayEquals(MsgPackUtils.pack("2.4.6.35"), host.server.dp("100000000007", 207));
    }
}
