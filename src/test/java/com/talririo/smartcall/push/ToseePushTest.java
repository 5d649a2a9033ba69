package com.talririo.smartcall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.doorbell.ToseeDoorbellCallActivity;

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
    public void theToseeCameraIsSubscribedForDpsPushAndItsCallPushOpensTheCallScreen() throws Exception {
        host = AppHost.startOnMainScreen();
        // with no Google token the TOCO camera is subscribed at the push servers with a DPS token, on its channel 0
        assertTrue(host.waitFor(() -> host.push.subscriptions().stream().anyMatch(s -> s.startsWith("TOCO00000001/0/DPS/smartcall/")), 20000));

        // the DPS service hands the app a push of the camera's call (mode 1)
        host.app.sendBroadcast(new Intent("com.dps.ppcs_api.action.PUSH").setPackage(host.app.getPackageName())
                .putExtra("payload", "{\"id\":\"TOCO00000001\",\"mode\":1,\"ts\":1700000000,\"recid\":\"r1\"}"));
        Intent call = FcmPushTest.callScreen(ToseeDoorbellCallActivity.class);
        assertEquals("200000000001", call.getStringExtra("CIDINFO"));
        assertEquals("TOCO00000001", call.getStringExtra("did"));
        assertEquals("Front door", call.getStringExtra("devname"));
    }
}
