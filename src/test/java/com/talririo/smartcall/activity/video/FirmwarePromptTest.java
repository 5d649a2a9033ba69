/*
 * Opening a camera whose model has newer firmware on the server shows the upgrade offer, and
 * accepting it opens the upgrade screen for that cid.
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
public class FirmwarePromptTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void newerFirmwareOfTheModelIsOfferedAndOpensTheUpgrade() throws Exception {
        host = AppHost.startOnMainScreen();
        // the pan/tilt camera runs 3.3.0; the server has 3.4.0 for its model
        host.openDevice("170000000001");
        String offer = host.app.getString(R.string.DEVICE_UPGRADE_POP);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(offer), 10000));
        host.tapText(host.app.getString(R.string.WELL_OK));
        // The class is compared by simple name, so the test needs no reference to the upgrade
        // activity's class.
        assertEquals("FirmwareUpgradeActivity", host.top().getClass().getSimpleName());
        // The upgrade screen receives its device as the "cid" string extra.
        assertEquals("170000000001", host.top().getIntent().getStringExtra("cid"));
    }
}
