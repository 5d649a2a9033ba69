/*
 * Checks that getOssToken asks the server for the AI token once and then serves the saved one. The
 * token is read twice, and after each read the frames the server received are counted for
 * universal requests of type 14.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.oss.entity.OssState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OssTokenTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theAiServersTokenComesFromTheServerOnceAndIsReusedWhileValid() throws Exception {
        host = AppHost.startOnMainScreen();
        String token = token();
        assertFalse(token.isEmpty());
        // The count covers every frame since the host started, so exactly one means startup and
        // the first read together asked once.
        assertEquals(1, requests());
        // still valid: the saved one, without asking
        assertEquals(token, token());
        // The count is still 1, so the second read was answered without a new request.
        assertEquals(1, requests());
    }

    /** The token the app's AI screens get (the reply passes the main thread, which the test runs). */
    private String token() throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        // Only the success value is captured, so an error leaves the reference null and the wait
        // fails after 10 seconds.
        OssPresenter.getOssToken(OssState.getInstance()).subscribe(token::set);
        assertTrue(host.waitFor(() -> token.get() != null, 10000));
        return token.get();
    }

    /** Universal requests of type 14 the server received. */
    private int requests() throws Exception {
        int n = 0;
        for (byte[] frame : host.server.received()) {
            // The message id is checked first, so only request frames are unpacked into
            // UniversalMsg.Request.
            if (MsgPackUtils.readMsgId(frame) == UniversalMsg.ID_REQUEST
                    && MsgPackUtils.unpack(frame, UniversalMsg.Request.class).typeID == 14) {
                n++;
            }
        }
        return n;
    }
}
