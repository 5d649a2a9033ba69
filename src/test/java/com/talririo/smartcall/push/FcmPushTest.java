/*
 * Drives FCMService directly. A new token must reach the server as message 1113 with service type
 * 11 and be used to subscribe the TOCO camera, and a doorbell push must open
 * DoorBellCalledActivity with the push's cid, time and picture in its intent. tokens() is shared
 * with HuaweiPushTest to read which tokens the server got.
 */
package com.talririo.smartcall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.doorbell.DoorBellCalledActivity;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSetToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aNewTokenGoesToTheServerAndTheToseePushAndABellPushOpensTheCallScreen() throws Exception {
        host = AppHost.startOnMainScreen();
        // setupService takes the service through its creation, so its callbacks can be called as
        // Firebase would call them.
        FCMService service = Robolectric.setupService(FCMService.class);

        // Firebase hands the app its token: the server gets it for Google push (11), the Tosee camera is subscribed with it
        service.onNewToken("fcm-token-1");
        assertTrue(host.waitFor(() -> tokens(host).contains("fcm-token-1/11"), 10000));
        // The subscription can come later than the server token, so it gets the longer wait; the
        // string must end with the new token.
        assertTrue(host.waitFor(() -> host.push.subscriptions().contains("TOCO00000001/0/FCM/smartcall/fcm-token-1"), 20000));

        // a push of the doorbell's press: [16, "", cid, time, picture]
        // the call screen pulses without end: its frames run as the clock goes on
        ShadowChoreographer.setPaused(true);
        host.push("[16,\"\",\"650000000001\",1700000000,\"http://127.0.0.1/bell.jpg\"]");
        assertTrue(host.waitFor(() -> host.top() instanceof DoorBellCalledActivity, 10000));
        // The intent's extras must repeat the push's fields: cid 650000000001, time 1700000000 as
        // a long, and the picture URL.
        Intent call = host.top().getIntent();
        assertEquals("650000000001", call.getStringExtra("CIDINFO"));
        assertEquals(1700000000L, call.getLongExtra("DOOR_BELL_TIME", 0));
        assertEquals("http://127.0.0.1/bell.jpg", call.getStringExtra("cover_url"));
    }

    /**
     * "token/serviceType" of each MsgCidSetToken (1113) the server received.
     */
    static java.util.List<String> tokens(AppHost host) {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (byte[] frame : host.server.received()) {
            // Every received frame is tried as a MsgCidSetToken, and frames of other kinds either
            // fail to unpack or carry another msgId, so they are skipped.
            try {
                MsgCidSetToken request = MsgPackUtils.unpack(frame, MsgCidSetToken.class);
                if (request != null && request.msgId == 1113) {
                    // Entries read as token and service type joined by a slash, for example
                    // "fcm-token-1/11".
                    found.add(request.token + "/" + request.serviceType);
                }
            } catch (Exception e) {
                // another message
            }
        }
        return found;
    }
}
