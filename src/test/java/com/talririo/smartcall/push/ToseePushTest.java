/*
 * Checks that, after a normal login to the main screen, the TOCO camera gets a DPS push
 * subscription, matched by its prefix.
 */
package com.talririo.smartcall.push;

import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToseePushTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theToseeCameraIsSubscribedForDpsPush() throws Exception {
        host = AppHost.startOnMainScreen();
        // with no Google token the TOCO camera is subscribed at the push servers with a DPS token, on its channel 0
        // (its call push: ToseeDoorbellCallTest)
        assertTrue(host.waitFor(() -> host.push.subscriptions().stream().anyMatch(s -> s.startsWith("TOCO00000001/0/DPS/smartcall/")), 20000));
    }
}
