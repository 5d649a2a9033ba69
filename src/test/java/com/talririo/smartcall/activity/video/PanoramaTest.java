/*
 * Opening the hall panorama camera makes the app ask it for its mount mode and lens settings and
 * store them in preferences. The first visit also offers the mount setting once; after going back
 * and reopening the device, the offer is gone.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {

    private static final String HALL = "520000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aPanoramaCameraGivesItsMountAndLensAndTheFirstVisitOffersTheMountSetting() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice(HALL);
        // the round camera is asked for its mount mode and lens circle (1116 -> 1117 from its config)
        assertTrue(host.waitFor(() -> PreferenceUtil.getRoundConfig(host.app, HALL).contains("\"nr\":350"), 10000));
        // The stored perspective mode after the exchange.
        assertEquals(0, PreferenceUtil.getPerspectiveMode(host.app, HALL));

        // the first panorama camera offers the mount setting once
        host.tap("tv_setting_next");
        assertEquals("PerspectiveActivity", host.top().getClass().getSimpleName());
        // Two steps back leave PerspectiveActivity and then the player, so the device is opened
        // afresh.
        host.back();
        host.back();
        host.openDevice(HALL);
        // The offer counts as gone whether it is absent from the layout or hidden.
        assertTrue(host.find("tv_setting_next") == null || !host.find("tv_setting_next").isShown());
    }
}
