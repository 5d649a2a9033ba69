/*
 * Sets the server-backed switches and pickers on one camera's settings screen and checks the
 * fields the server's config holds for it. Reopening the screen must show them read back, and then
 * the voltage is toggled on a second camera. toggle() clicks a row's switch and lets the app
 * settle, and config() reads the server's current JSON for a cid.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.SelectItem;
import com.talririo.smartcall.widget.ConfigItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

    private static final String CAMERA = "210000000001";
    private static final String PANORAMA = "520000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void eachSwitchAndPickerIsSetOnTheServerAndReadBack() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        SettingsSteps.open(host, CAMERA);

        // switches: one MsgCidSetReq field each, 1057 says "saved" (after the camera's settings have come: LED on)
        assertTrue(host.waitFor(() -> ((ConfigItemLayout) host.find("ly_led")).isChecked(), 10000));
        toggle("ly_led");
        toggle("ly_mobile");
        // isMobile, the later of the two switches, is awaited, and led is then asserted without a
        // wait.
        assertTrue(host.waitFor(() -> config(CAMERA).get("isMobile").getAsInt() == 1, 10000));
        assertEquals(0, config(CAMERA).get("led").getAsInt());
        assertTrue(host.waitFor(() -> host.app.getString(R.string.PWD_OK_2).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // pickers
        SettingsSteps.pick(host, "ly_direction", 1);
        SettingsSteps.pick(host, "ly_auto_record", 1);
        host.tap("ly_timezone");
        // The timezone row first shows a dialog, and its confirm must be clicked before the zone
        // list opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        host.settle();
        // Row 3's display text is read before picking it, so timezonestr can be compared whatever
        // zone that row holds.
        String zone = ((SelectItem) ((AdapterView<?>) host.find("voice_list")).getItemAtPosition(3)).diaplay;
        // The row is null because the zone list is already open.
        SettingsSteps.pick(host, null, 3);
        SettingsSteps.pick(host, "ly_scene", 1);
        // location is awaited as the field of the last pick before the earlier fields are read.
        assertTrue(host.waitFor(() -> config(CAMERA).has("location"), 10000));
        JsonObject set = config(CAMERA);
        assertEquals(1, set.get("direction").getAsInt());
        assertEquals(1, set.get("auto_record").getAsInt());
        assertEquals(zone, set.get("timezonestr").getAsString());

        // read back on the next opening, from 1059; the camera now sits in the Office scene
        host.back();
        SettingsSteps.open(host, CAMERA);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Office"), 10000));
        assertFalse(((ConfigItemLayout) host.find("ly_led")).isChecked());
        // direction 1 must read back as DIRECTION_180 and auto_record 1 as RECORD_MODE_1.
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.DIRECTION_180)));
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.RECORD_MODE_1)));

        // 110 V on the panorama camera, whose config sets no direction: no label, the rest shown
        host.back();
        SettingsSteps.open(host, PANORAMA);
        // The zone text appearing marks the panorama camera's config as loaded.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("GMT+01:00 Central European Standard Time"), 10000));
        toggle("ly_voltage");
        // Toggling the voltage row must set isNTSC to 1.
        assertTrue(host.waitFor(() -> config(PANORAMA).get("isNTSC").getAsInt() == 1, 10000));
    }

    private void toggle(String row) throws Exception {
        ((ConfigItemLayout) host.find(row)).tb.performClick();
        host.settle();
    }

    private JsonObject config(String cid) {
        return host.server.config(cid);
    }
}
