/*
 * Checks that a login server list pushed by the current server moves the app to another server. A
 * second CloudServer loads the same seed on a free port. The first server pushes a list that names
 * it, and the app must log in there and save its port.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSwitchTest {

    private AppHost host;
    private CloudServer other;

    @After
    public void tearDown() {
        host.stop();
        // other is assigned after host, so it is stopped second.
        other.stop();
    }

    @Test
    public void theLoginServerListMovesTheSessionToTheNewServer() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        other = CloudServer.fromFile("stubs/standin/seed.json");
        // Port 0 lets the system pick a free port. start returns the one chosen.
        int otherPort = other.start(0);
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));

        host.server.push(AppHost.ACCOUNT, CloudServer.loginServersPush("127.0.0.1", otherPort));

        // Any frame on the new server, together with the login flag, shows that the session has
        // moved.
        assertTrue(AppHost.waitUntil(() -> other.received().size() > 0 && MyApp.getIsLogin(), 20000));
        assertEquals(otherPort, PreferenceUtil.getPort(host.app));
    }
}
