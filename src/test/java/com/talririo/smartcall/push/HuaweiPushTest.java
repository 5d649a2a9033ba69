/*
 * Sends the registration broadcast that the app's receiver handles, with the token as bytes, and
 * checks that the token reaches the server under service type 13 and is saved in the preferences.
 */
package com.talririo.smartcall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theTokenBroadcastRegistersTheTokenForHuaweiPush() throws Exception {
        host = AppHost.startOnMainScreen();

        // the push service's token broadcast, as it sends it to the app's receiver (its bell push: DoorbellCallTest)
        host.app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(host.app.getPackageName())
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8)).putExtra("belongId", "1"));
        assertTrue(host.waitFor(() -> FcmPushTest.tokens(host).contains("hw-token-1/13"), 10000));
        // The saved token is read back through PreferenceUtil, so the receiver must have stored it
        // as well as sent it.
        assertEquals("hw-token-1", PreferenceUtil.getHuaweiToken(host.app));
    }
}
