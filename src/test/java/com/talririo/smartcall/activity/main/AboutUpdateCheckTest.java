/*
 * Drives the About screen's update check against the test server in three rounds. A newer server
 * version brings up one upgrade dialog, whose confirm starts a market view intent. An equal
 * version only shows the "newest version" toast. An unanswered request shows the timeout toast
 * once 30 seconds pass on the main looper. After each later round the NotifyDialog count from
 * upgradeDialogs is checked again, so it must stay at 1 from the first round on.
 */
package com.talririo.smartcall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutUpdateCheckTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void checkUpdateOffersTheNewerVersionSaysNewestOtherwiseAndTimesOutWithoutAnswer() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_menu_btn");
        host.tap("setting");
        host.tap("setting_about");
        assertTrue(host.top() instanceof About);
        // The version line is formatted through version_hint with "1.0.0", the version the server
        // is set to later for the "newest version" round.
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.version_hint, "1.0.0")));

        // the server offers 99.0 (seed): the upgrade dialog, and "upgrade now" opens the store page
        host.tap("check_updata");
        assertTrue(host.waitFor(() -> upgradeDialogs() == 1, 10000));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade instanceof NotifyDialog);
        assertEquals(host.app.getString(R.string.UPGRADE), ((TextView) upgrade.findViewById(R.id.title)).getText().toString());
        // The upgrade flag in preferences is already set while the dialog is up.
        assertTrue(PreferenceUtil.getIsNeedUpgrade(host.app));
        upgrade.findViewById(R.id.confirm).performClick();
        // peekNextStartedActivity leaves the intent in Robolectric's queue of started activities,
        // so it is only read here.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull(market);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + host.app.getPackageName(), market.getDataString());
        assertFalse(upgrade.isShowing());
        // Settles pending work before the next round taps the same button.
        host.settle();

        // the same version: "newest version" toast, no dialog
        String newest = host.app.getString(R.string.NEW_VERSION);
        // Resetting the toasts first keeps a toast from the earlier round from satisfying the
        // wait.
        ShadowToast.reset();
        host.server.setAppVersion("1.0.0");
        host.tap("check_updata");
        assertTrue(host.waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Still 1: the same-version answer adds no NotifyDialog, so the count holds only the first
        // round's dialog.
        assertEquals(1, upgradeDialogs());

        // no answer: the timeout toast after 30 s, not before
        ShadowToast.reset();
        // The new handler for 17206 receives the request and sends nothing back; the test relies
        // on this to leave the check unanswered.
        host.server.on(17206, (server, client, request) -> { });
        host.tap("check_updata");
        String timeout = host.app.getString(R.string.Request_TimeOut);
        // The paused main looper is advanced by hand. After 29 s the latest toast must not be the
        // timeout text yet, and one more second (30 s in all) must bring it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNotEquals(timeout, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(timeout, ShadowToast.getTextOfLatestToast());
        assertEquals(1, upgradeDialogs());
    }

    /**
     * Counts every NotifyDialog Robolectric has recorded as shown, dismissed ones included, so
     * over the test the count can only grow.
     */
    private static int upgradeDialogs() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NotifyDialog) {
                n++;
            }
        }
        return n;
    }
}
