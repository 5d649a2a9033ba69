/*
 * Walks one camera's settings screen end to end. It checks that the server's config is shown and
 * that the info page lists the cid and "3.2.1". It then renames the camera and checks the new name
 * reaches the server and each screen that shows it, and finally deletes the camera from both app
 * and server. The parts run in order on one AppHost, so each later part starts from the state the
 * earlier one left, such as the name "Porch" that the delete step looks for.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.widget.ConfigItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {

    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsTheServersConfigRenamesAndDeletesTheCamera() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        host.openDevice(CID);
        host.tap("right_ico");
        assertTrue(host.top() instanceof DeviceSettingActivity);

        // 1059: the seeded config (LED on, record on alarm, China time); 1088: the camera has a SIM
        ConfigItemLayout led = (ConfigItemLayout) host.find("ly_led");
        // The LED row turning checked marks the arrival of the config, so the rows below are
        // asserted only after it.
        assertTrue(host.waitFor(led::isChecked, 10000));
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.RECORD_MODE)));
        assertTrue(host.visibleTexts().contains("GMT+08:00 China Standard Time"));
        assertTrue(host.find("ly_mobile").isShown());
        host.tap("ly_devinfo");
        // The info page must be on top and show both the cid and "3.2.1".
        assertTrue(host.top() instanceof DeviceStateActivity && host.visibleTexts().containsAll(Arrays.asList(CID, "3.2.1")));
        host.back();

        // rename: 1020 -> 1021; the player's title and the main screen's row follow
        host.tap("ly_alias");
        ((EditText) host.find("rename_input")).setText("Porch");
        host.tap("confirm");
        // The alias row is polled until it shows the new name, and then the server's stored alias
        // is compared directly.
        assertTrue(host.waitFor(() -> "Porch".equals(((ConfigItemLayout) host.find("ly_alias")).value.getText().toString()), 10000));
        assertEquals("Porch", host.server.alias(CID));
        // The first back leads to the player, whose title must read "Porch". The second leads to
        // MyVideos, whose row must read "Porch" too.
        host.back();
        assertTrue(host.visibleTexts().contains("Porch"));
        host.back();
        assertTrue(host.top() instanceof MyVideos);
        assertTrue(host.visibleTexts().contains("Porch"));

        // delete: the confirm dialog's delete button -> 1018 -> 1019 closes the settings and the player
        host.openDevice(CID);
        host.tap("right_ico");
        host.tap("delete_device");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // As the comment above says, the delete action sits on the dialog's R.id.cancel view. The
        // waits below check that this click deletes the camera rather than only closing the
        // dialog.
        confirm.findViewById(R.id.cancel).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof MyVideos, 10000));
        assertTrue(host.waitFor(() -> !host.visibleTexts().contains("Porch"), 10000));
        // The seeded name must be gone as well, and the server must hold no alias for the cid any
        // more.
        assertFalse(host.visibleTexts().contains("Living room"));
        assertNull(host.server.alias(CID));
    }
}
