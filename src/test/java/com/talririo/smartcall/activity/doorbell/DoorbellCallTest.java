/*
 * Simulates a bell press arriving as a push broadcast, checks that the call screen comes up
 * showing Doorbell, and checks that answering opens the live player with the doorbell call type
 * and the caller's cid from the push. Choreographer frames are paused, so the call screen's
 * endless animation cannot keep the looper busy; its frames advance only as the clock moves.
 */
package com.talririo.smartcall.activity.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DoorbellCallTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aBellPressPushShowsTheCallAndAnsweringOpensTheBellsLiveView() throws Exception {
        host = AppHost.startOnMainScreen();
        // the call screen pulses without end: its frames run as the clock goes on
        ShadowChoreographer.setPaused(true);
        // the push service hands a bell press (16: caller, time) to the app's receiver
        host.app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(host.app.getPackageName())
                .putExtra("msg_data", "[16,650000000001,0,1700000000]".getBytes(StandardCharsets.UTF_8)));
        assertTrue(host.waitFor(() -> host.top() instanceof DoorBellCalledActivity, 10000));
        assertTrue(host.visibleTexts().contains("Doorbell"));
        host.tap("iv_answer");
        // Checked right after the tap, with no wait.
        assertTrue(host.top() instanceof PlayerVideoActivity);
        assertEquals("doorbell", host.top().getIntent().getStringExtra("calltype"));
        assertEquals("650000000001", host.top().getIntent().getStringExtra("CIDINFO"));
    }
}
