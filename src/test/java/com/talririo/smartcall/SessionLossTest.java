/*
 * Checks two ways a session ends. After a reset push the app must log in again, seen as more login
 * frames on the server. After a logout push the app must stay logged out, record the logout in
 * preferences, and still be logged out six seconds later.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SessionLossTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aResetLogsInAgainAndTheServersLogoutEndsTheSession() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));
        // The baseline, so that only a login made after the reset counts.
        int logins = logins();

        host.server.push(AppHost.ACCOUNT, CloudServer.resetPush());
        assertTrue(AppHost.waitUntil(() -> logins() > logins && MyApp.getIsLogin(), 20000));

        host.server.push(AppHost.ACCOUNT, CloudServer.syncLogoutPush(1));
        assertTrue(AppHost.waitUntil(() -> !MyApp.getIsLogin(), 10000));
        assertTrue(PreferenceUtil.getIsLogout(host.app));
        // The logout leaves a nonzero message id in MyApp.
        assertNotEquals(0, MyApp.getMsgID());
        // A condition that is never true makes this a 6 s pause, time enough for any automatic
        // login to happen.
        AppHost.waitUntil(() -> false, 6000);
        assertFalse(MyApp.getIsLogin());
    }

    /** Login requests the server has had (ids 1012/1014). */
    private int logins() {
        int n = 0;
        for (byte[] frame : host.server.received()) {
            // Each received frame's message id is read and counted when it is 1012 or 1014.
            int id = com.talririo.publicApi.MsgPackUtils.readMsgId(frame);
            if (id == 1012 || id == 1014) {
                n++;
            }
        }
        return n;
    }
}
