package com.talririo.smartcall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.doorbell.DoorBellCalledActivity;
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
    public void theTokenBroadcastRegistersTheTokenAndABellPushOpensTheCallScreen() throws Exception {
        host = AppHost.startOnMainScreen();

        // the push service's broadcasts, as it sends them to the app's receiver
        host.app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(host.app.getPackageName())
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8)).putExtra("belongId", "1"));
        assertTrue(host.waitFor(() -> FcmPushTest.tokens(host).contains("hw-token-1/13"), 10000));
        assertEquals("hw-token-1", PreferenceUtil.getHuaweiToken(host.app));

        host.app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(host.app.getPackageName())
                .putExtra("msg_data", "[16,650000000001,x,1700000000,'http://127.0.0.1/bell.jpg']".getBytes(StandardCharsets.UTF_8)));
        Intent call = FcmPushTest.callScreen(DoorBellCalledActivity.class);
        assertEquals("650000000001", call.getStringExtra("CIDINFO"));
        assertEquals(1700000000L, call.getLongExtra("DOOR_BELL_TIME", 0));
        assertEquals(1, call.getIntExtra("from", -1));
    }
}
