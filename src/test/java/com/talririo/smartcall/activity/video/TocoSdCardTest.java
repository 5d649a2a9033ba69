/*
 * Checks the TOCO camera's SD-card screen. It shows the used and the free space in GB. A format is
 * refused with a toast when the phone has no network, and is skipped with only a note when the
 * card holds nothing. Only in the remaining case does a dialog ask before the camera's card is
 * wiped, and the chart then reloads at 0.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TocoSdCardTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsTheCardAndFormatsItOnlyWhenThereIsSomethingToWipe() throws Exception {
        host = TocoSettingTest.openSettings();
        host.tap("ly_sdcard");
        assertTrue(host.top() instanceof TOCOSdCardInfoActivity);
        // 3500 of 29000 MB
        assertTrue(host.waitFor(() -> "3.42GB".equals(TocoPlayerTest.text(host, "tv_used")), 10000));
        // Same division: 29000 / 1024 = 28.32.
        assertEquals("28.32GB", TocoPlayerTest.text(host, "tv_free"));

        // no network on the phone: refused before any dialog
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // A null active network is how the phone reports being offline here.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Counting the shown dialogs before the tap lets the test prove that no new dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.tap("lLayout_format_sd");
        assertEquals(host.app.getString(R.string.GLOBAL_NO_NETWORK), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // back on line: "continue" formats the camera's card and the chart reloads empty
        shadowOf(cm).setActiveNetworkInfo(wifi);
        host.tap("lLayout_format_sd");
        Dialog confirm = AppHost.shownDialog();
        // The button with the cancel id is the one that goes on with the format.
        confirm.findViewById(R.id.cancel).performClick();
        // The used space falls to 0.00GB only after the chart reloads from the camera.
        assertTrue(host.waitFor(() -> "0.00GB".equals(TocoPlayerTest.text(host, "tv_used")), 10000));
        // The camera config itself must show the card wiped, not just the screen.
        assertEquals(0, TocoPlayerTest.camera().optInt("sd_used"));

        // nothing left to wipe: only a note, no dialog
        dialogs = ShadowDialog.getShownDialogs().size();
        host.tap("lLayout_format_sd");
        // With sd_used at 0 the tap only raises this note.
        assertEquals(host.app.getString(R.string.Clear_SDCARD_tips3), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
