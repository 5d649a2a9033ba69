/*
 * Checks that a wrong saved password is refused and does not log in. The app must record message
 * id 161 and stay logged out. Saving the right password and pointing the app at the server again
 * must then log in and store both a session id and the login account.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {


    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheSavedAccountLogsIn() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, "wrong").pointAppAtServer();
        // The wait ends only when MyApp records 161, showing the server's answer was handled, not
        // just that time went by.
        assertTrue(AppHost.waitUntil(() -> MyApp.getMsgID() == 161, 20000));
        assertFalse(MyApp.getIsLogin());

        // Pointing the app at the server again after saving the right password brings on a fresh
        // login.
        host.saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));
        assertFalse(PreferenceUtil.getSessionId(host.app).isEmpty());
        assertEquals(AppHost.ACCOUNT, PreferenceUtil.getLoginAccount(host.app));
    }
}
