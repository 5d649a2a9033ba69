/*
 * Changes a camera's alarm sensitivity, alarm period and alarm switch on its security screen, and
 * checks the server config field each one writes. The order matters: the switch goes off last,
 * because with it off the sensitivity row is no longer shown.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.talririo.smartcall.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeProtectTest {

    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void sensitivityAlarmPeriodAndTheAlarmSwitchGoToTheServer() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        host.openDevice(CID);
        host.tapText(host.app.getString(R.string.SECURE));
        // The screen counts as loaded once the sensitivity row is visible, and the picks below
        // start only then.
        assertTrue(host.waitFor(() -> host.find("item_safe_sensitivity").isShown(), 10000));

        // sensitivity: high is 2
        SettingsSteps.pick(host, "item_safe_sensitivity", 2);
        // has() is polled first because Gson's get() returns null for a field not yet set, and
        // getAsInt on that would fail.
        assertTrue(host.waitFor(() -> host.server.config(CID).has("sensitivity"), 10000));
        assertEquals(2, host.server.config(CID).get("sensitivity").getAsInt());

        // alarm period: an end before the start is refused; 08:00-23:59 is sent in minutes
        host.tap("item_safe_alarm_time");
        pickTime("alarm_start", 8);
        // An end hour of 6 before the start of 8 makes right_btn refuse the period, so
        // AlarmSetting stays on top with the error tip.
        pickTime("alarm_end", 6);
        host.tap("right_btn");
        assertTrue(host.top() instanceof AlarmSetting);
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.SECURE_ALARM_TIMES_MULTI_SECTION_SELECTED_ERR_TIPS_3_4_1)));
        // The error dialog must be closed before the end wheel can be picked again.
        AppHost.shownDialog().dismiss();
        pickTime("alarm_end", 23);
        host.tap("right_btn");
        assertTrue(host.top() instanceof SafeProtectActivity);
        assertTrue(host.waitFor(() -> host.server.config(CID).has("warn_begin_time"), 10000));
        // The start is stored in minutes from midnight: 8 x 60 = 480.
        assertEquals(8 * 60, host.server.config(CID).get("warn_begin_time").getAsInt());
        assertTrue(host.visibleTexts().contains("08:00-23:59"));

        // the alarm switch off: only the switch stays
        ((ConfigItemLayout) host.find("item_safe_alarm")).tb.performClick();
        assertTrue(host.waitFor(() -> host.server.config(CID).get("warn_enable").getAsInt() == 0, 10000));
        // With the switch off, the sensitivity row is hidden.
        assertFalse(host.find("item_safe_sensitivity").isShown());
    }

    /**
     * Opens the time wheel of the row, turns the hours to the given one and confirms.
     */
    private void pickTime(String row, int hour) throws Exception {
        host.tap(row);
        ((WheelView) host.find("hour")).setCurrentItem(hour);
        host.tap("confirm");
    }
}
