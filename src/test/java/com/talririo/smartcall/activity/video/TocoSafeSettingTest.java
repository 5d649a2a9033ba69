/*
 * Checks the TOCO camera's protection screen. Motion alarm starts on at standard sensitivity.
 * Picking "high" writes PIR level 3 to the camera config, and turning the alarm off writes 0 and
 * hides the sensitivity row. With a failed card, turning the alarm on again is refused with a
 * toast and nothing is written.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.setting.SensitiveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TocoSafeSettingTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void motionAlarmAndSensitivityGoToTheCameraAndNeedItsCard() throws Exception {
        host = AppHost.startOnMainScreen();
        TocoPlayerTest.openPlayer(host);
        // The protection entry stays disabled until the live view is ready.
        assertTrue(host.waitFor(() -> host.find("safe_protect").isEnabled(), 10000));
        host.tap("safe_protect");
        assertTrue(host.top() instanceof TOCOSafeSettingActivity);
        String standard = host.app.getString(R.string.SENSITIVI_STANDARD);
        assertTrue(host.waitFor(() -> alarm().isChecked() && host.visibleTexts().contains(standard), 10000));

        // sensitivity "high" is PIR level 3
        host.tap("item_sensitivity");
        assertTrue(host.top() instanceof SensitiveActivity);
        // Row 2 of the picker is "high", written as pir_on 3.
        TocoSettingTest.pick(host, 2);
        String high = host.app.getString(R.string.SENSITIVI_HIGHT);
        assertTrue(host.waitFor(() -> TocoPlayerTest.camera().optInt("pir_on") == 3
                && host.visibleTexts().contains(high), 5000));

        // alarm off: PIR 0, the sensitivity row goes
        alarm().performClick();
        assertTrue(host.waitFor(() -> TocoPlayerTest.camera().optInt("pir_on") == 0, 5000));
        assertFalse(host.find("item_sensitivity").isShown());

        // the card fails: turning the alarm on is refused and nothing is written
        TocoPlayerTest.camera().put("sd_stat", 2);
        host.back();
        host.tap("safe_protect");
        // The level view is found inside the reopened screen's sensitivity row.
        TextView level = host.find("item_sensitivity").findViewById(R.id.tv_value);
        // Waiting for the level text shows that the reopened screen has read the config before the
        // toggle is tried.
        assertTrue(host.waitFor(() -> standard.contentEquals(level.getText()), 5000));
        alarm().performClick();
        // The refusal toast is read right after the click, so it must be raised on the same call.
        assertEquals(host.app.getString(R.string.SD_ERR_2), ShadowToast.getTextOfLatestToast());
        assertFalse(alarm().isChecked());
        // pir_on stays 0 from the earlier switch-off, which proves nothing was written.
        assertEquals(0, TocoPlayerTest.camera().optInt("pir_on"));
    }

    /**
     * The toggle is looked up again on each call, so it still works after the screen has been
     * reopened as a new activity.
     */
    private CompoundButton alarm() {
        return host.find("item_alarm").findViewById(R.id.toggle_btn);
    }
}
