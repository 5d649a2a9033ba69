/*
 * Sets one dp-backed setting on each of three cameras through SettingsSteps and checks the raw
 * value the server stores. It then reopens a settings screen to see the stored values shown again.
 * Values are compared as strings made from the unpacked MsgPack value, so ints and floats share
 * one helper.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DpSettingsTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void eachDeviceSettingIsSetAsItsDpAndReadBack() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));

        // night vision (524): "on" is 2
        SettingsSteps.open(host, "210000000001");
        // Picker row 2 is the "on" choice, which is sent as 2.
        SettingsSteps.pick(host, "ly_infrared", 2);
        assertTrue(host.waitFor(() -> "2".equals(dp("210000000001", 524)), 10000));

        // pan speed (549, 1-based): the seeded 2 shows "Medium", the third row sets 3
        SettingsSteps.open(host, "170000000001");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Medium"), 10000));
        // Rows are 0-based and values 1-based, so row 2 sends 3, which the screen then labels
        // "Fast".
        SettingsSteps.pick(host, "shaking_speed", 2);
        assertTrue(host.waitFor(() -> "3".equals(dp("170000000001", 549)), 10000));
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Fast"), 10000));

        // face count (532) "a/b"; temperature push (554, rows 0/2/1) and threshold (555, °C)
        SettingsSteps.open(host, "148000000002");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("3/10"), 10000));
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("37.3℃"), 10000));
        // Under the 0/2/1 row order noted above, row 1 sends the value 2.
        SettingsSteps.pick(host, "temperature_push_type", 1);
        assertTrue(host.waitFor(() -> "2".equals(dp("148000000002", 554)), 10000));
        host.tap("temperature_range");
        host.type("device_edit", "38.5");
        host.back();
        // startsWith lets the float print with digits beyond 38.5.
        assertTrue(host.waitFor(() -> String.valueOf(dp("148000000002", 555)).startsWith("38.5"), 10000));

        // read back on the next opening
        host.back();
        SettingsSteps.open(host, "148000000002");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("38.5℃"), 10000));
        assertTrue(host.visibleTexts().contains("Push abnormal readings only"));
    }

    /**
     * Returns null when the server has no value for the dp. The "x".equals checks then stay false,
     * and waitFor keeps polling until the set arrives.
     */
    private String dp(String cid, int id) {
        byte[] value = host.server.dp(cid, id);
        return value == null ? null : String.valueOf(MsgPackUtils.unpackValue(value));
    }
}
