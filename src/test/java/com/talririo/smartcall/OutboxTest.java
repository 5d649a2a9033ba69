/*
 * Checks that a request made before any session exists is not sent at once but is delivered after
 * the login. The app starts with no server, so checkSessionAndSendBytes refuses the feedback
 * request. After a pause the server must still have nothing. Once an account is saved and the app
 * is pointed at the server, the request must arrive exactly once.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.req.MsgSendFeedbackReq;
import com.talririo.smartcall.utils.AppConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OutboxTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aRequestMadeWhileTheSessionIsDownIsSentWhenItComesUp() throws Exception {
        host = AppHost.start();
        // the start task has read the settings (no server yet) and keeps retrying
        assertTrue(AppHost.waitUntil(() -> AppConnector.getInstance().getServerAddress() != null, 10000));
        MsgSendFeedbackReq req = new MsgSendFeedbackReq();
        req.content = "sent while offline";

        // false means no session, so the bytes were not sent now.
        assertFalse(AppConnector.getInstance().checkSessionAndSendBytes(req.toBytes()));
        // A condition that is never true makes this a plain 1 s pause. The result is ignored.
        AppHost.waitUntil(() -> false, 1000);
        assertTrue(host.server.feedback(AppHost.ACCOUNT).isEmpty());

        host.saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));
        assertTrue(AppHost.waitUntil(() -> !host.server.feedback(AppHost.ACCOUNT).isEmpty(), 10000));
        // A singleton list shows the held request went out once, not once per retry.
        assertEquals(Collections.singletonList("sent while offline"), host.server.feedback(AppHost.ACCOUNT));
    }
}
