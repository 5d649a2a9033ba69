/*
 * Sends a call push from the module's own push service, a JSON payload with the camera's id and
 * mode 1, and checks that the call screen shows the device's name and that answering opens the
 * TOCO player. The player's cid, 200000000001, differs from the push id, TOCO00000001: the app
 * maps the push id to its own cid for the device. Frames are paused for the same reason as in the
 * other call test, because the call screen animates without end.
 */
package com.talririo.smartcall.activity.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.TOCOPlayerVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ToseeDoorbellCallTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aCallPushOfTheModuleCameraRingsAndAnsweringOpensItsLiveView() throws Exception {
        host = AppHost.startOnMainScreen();
        // the call screen pulses without end: its frames run as the clock goes on
        ShadowChoreographer.setPaused(true);
        // the module's push service hands its push to the app's receiver (mode 1: a call)
        host.app.sendBroadcast(new Intent("com.dps.ppcs_api.action.PUSH").setPackage(host.app.getPackageName())
                .putExtra("payload", "{\"id\":\"TOCO00000001\",\"mode\":1,\"ts\":1700000000,\"recid\":\"r1\"}"));
        assertTrue(host.waitFor(() -> host.top() instanceof ToseeDoorbellCallActivity, 10000));
        // The name is not in the payload; it comes from the device the push id is matched to.
        assertTrue(host.visibleTexts().contains("Front door"));
        host.tap("answer_iv");
        assertTrue(host.top() instanceof TOCOPlayerVideoActivity);
        assertEquals("200000000001", host.top().getIntent().getStringExtra("cid"));
    }
}
