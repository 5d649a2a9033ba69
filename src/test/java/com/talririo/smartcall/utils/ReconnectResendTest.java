/*
 * Runs the app under Robolectric against CloudServer to check that a request kept for an answer
 * survives a lost network. The test cuts the network and has the server reset the link, so the app
 * is logged out and a feedback send fails. It then restores the network with a connectivity
 * broadcast and expects a new login that delivers the kept request. A second reset and login must
 * not send it again.
 */
package com.talririo.smartcall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.req.MsgSendFeedbackReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ReconnectResendTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Runs after every test, so the host is stopped even when an assertion fails partway.
        host.stop();
    }

    @Test
    public void whenTheNetworkComesBackTheAppLogsInAgainAndResendsWhatWaitsForAnAnswer() throws Exception {
        host = AppHost.startOnMainScreen();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();

        // the phone loses its network, then the server resets the link: the app can't log in again
        shadowOf(cm).setActiveNetworkInfo(null);
        // The shadow change only alters what getActiveNetworkInfo returns, so the app hears of the
        // loss only through this broadcast.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        host.server.push(AppHost.ACCOUNT, CloudServer.resetPush());
        assertTrue(host.waitFor(() -> !MyApp.getIsLogin(), 10000));
        MsgSendFeedbackReq feedback = new MsgSendFeedbackReq();
        feedback.content = "kept until answered";
        // The send fails because there is no session, so the rest of the test depends on the app
        // keeping these bytes for a later resend.
        assertFalse(AppConnector.getInstance().checkSessionAndSendBytes(feedback.toBytes(), true, 17103));
        // A condition that never holds turns waitFor into a plain pause, which gives the app time
        // to try a login that must not succeed.
        host.waitFor(() -> false, 2000);
        assertFalse(MyApp.getIsLogin());

        // the network is back: the broadcast brings the login, and the waiting request goes out again with it
        shadowOf(cm).setActiveNetworkInfo(wifi);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.waitFor(MyApp::getIsLogin, 20000));
        assertTrue(host.waitFor(() -> host.server.feedback(AppHost.ACCOUNT).size() == 2, 10000));

        // answered (17103): a later login sends nothing again
        host.server.push(AppHost.ACCOUNT, CloudServer.resetPush());
        // Pausing first lets the reset log the app out, so the wait below cannot pass at once on
        // the old login.
        host.waitFor(() -> false, 3000);
        assertTrue(host.waitFor(MyApp::getIsLogin, 20000));
        host.waitFor(() -> false, 2000);
        // Still exactly two copies, so the later login sent nothing more.
        assertEquals(Collections.nCopies(2, "kept until answered"), host.server.feedback(AppHost.ACCOUNT));
    }
}
