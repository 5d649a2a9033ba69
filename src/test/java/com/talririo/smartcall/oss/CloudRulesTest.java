/*
 * Exercises the cloud's rules from the app's side after a login: service states per device, the
 * once-only free service, playlist error codes, deleting a recording and the signed login. Each
 * asynchronous call reports into an AtomicReference that host.waitFor polls, so the test thread
 * sees the callback's result. The steps share one token and one server, so their order matters:
 * the deletion changes the clip list, and the wrong secret comes last because it clears the login.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theCloudChecksTokensOwnersServiceStatesAndSignatures() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> Oss.get().isLogin(), 20000));
        Oss oss = Oss.get();
        String token = oss.cloudToken.token;

        // states: an opened service past its end is expired and needs paying; a device of another account is refused
        CloudStatus expired = status("650000000001").get();
        // Three devices give the three states: 650000000001 answers 3, 200000000001 answers 1 and
        // 170000000001 answers 2; only the last is not reported as needing payment, and each
        // payment check follows its status call.
        assertEquals(3, expired.service_status);
        assertTrue(oss.isOssNeedPayFromCache("650000000001"));
        assertEquals(1, status("200000000001").get().service_status);
        assertTrue(oss.isOssNeedPayFromCache("200000000001"));
        assertEquals(2, status("170000000001").get().service_status);
        assertFalse(oss.isOssNeedPayFromCache("170000000001"));
        // A device of another account fails the call, which status() turns into null.
        assertNull(status("999999999999").get());

        // the free service only once: an opened device can't take it
        AtomicReference<Boolean> activated = new AtomicReference<>();
        // The Boolean starts as null, so the wait can tell "not answered yet" apart from a false
        // answer.
        oss.activityOssStatus("170000000001", (ok, data, msg) -> activated.set(ok));
        assertTrue(host.waitFor(() -> activated.get() != null, 10000));
        assertFalse(activated.get());

        // recordings: none for an expired service, none outside the recorded times, a token that is not the cloud's
        assertEquals("103", playListError("650000000001", token, 1700000000));
        assertEquals("105", playListError("170000000001", token, 1600000000));
        assertEquals("100", playListError("170000000001", "not-a-token", 1700000000));

        // a deleted recording is gone from the playlist and can't be deleted twice
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        CloudAPI.getInstance().delectSelectVideo("170000000001", AppHost.ACCOUNT, token, 1700000010, 0, deleted::set);
        assertTrue(host.waitFor(() -> deleted.get() != null, 10000));
        assertTrue(deleted.get());
        // The clip list is in milliseconds: deleting second 1700000010 leaves 1700000000000 and
        // 1700000020000.
        assertEquals(Arrays.asList(1700000000000L, 1700000020000L), host.http.cloud().clips("170000000001"));
        // Reset, so that the wait below sees the second delete's answer rather than the first's.
        deleted.set(null);
        CloudAPI.getInstance().delectSelectVideo("170000000001", AppHost.ACCOUNT, token, 1700000010, 0, deleted::set);
        assertTrue(host.waitFor(() -> deleted.get() != null, 10000));
        assertFalse(deleted.get());

        // a login signed with another secret is refused: no token
        PreferenceUtil.setOssSecret(host.app, Oss.getIP() + "_oss_secret", "wrong-secret");
        // With the token cleared, isLogin can only turn true again through the login below.
        oss.cloudToken = null;
        // Counting the earlier posts lets the wait spot the new signed login request rather than
        // the one from startup.
        int logins = host.http.posted("/oss/v2/login_with_sign").size();
        oss.login(null);
        assertTrue(host.waitFor(() -> host.http.posted("/oss/v2/login_with_sign").size() > logins, 20000));
        // A condition that is never true just waits the full second, which gives the refused reply
        // time to arrive before isLogin is read.
        host.waitFor(() -> false, 1000);
        assertFalse(oss.isLogin());
    }

    /** The status the app gets for a device, null when the cloud refuses it. */
    private AtomicReference<CloudStatus> status(String sn) throws Exception {
        AtomicReference<CloudStatus> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        // On failure the data is dropped, so result holds null, while done holds the ok flag and
        // is non-null once any answer came.
        Oss.get().getOssStatus(sn, (ok, data, msg) -> {
            result.set(ok ? data : null);
            done.set(ok);
        });
        assertTrue(host.waitFor(() -> done.get() != null, 10000));
        return result;
    }

    /** The error number of the cloud's answer for the device's recordings around the time. */
    private String playListError(String sn, String token, long time) {
        try {
            // Asks for a window from 5 seconds before the time to 30 seconds after it and blocks
            // on the first item; any item at all counts as "none".
            CloudAPI.getInstance().getPlayListByDate(sn, AppHost.ACCOUNT, token, time - 5, time + 30, 0).blockingFirst();
            return "none";
        } catch (RuntimeException e) {
            // The greedy pattern drops everything up to the last "error ", so a message ending in
            // "error 105" gives "105".
            return e.getMessage().replaceAll(".*error ", "");
        }
    }
}
