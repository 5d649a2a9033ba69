/*
 * Walks one device's attendance rule through its life on the rule tab. The existing rule is opened
 * and renamed, then deleted until the empty placeholder shows. A new rule is then filled in field
 * by field and saved. Every save ends in reply(), which waits for the success message and
 * dismisses it before going back, and the checks after each back read the rule tab again. The
 * final save is also checked in the request posted to /ai_checkin, whose timezone value follows
 * the default zone set at the start.
 */
package com.talririo.smart.plugin.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The attendance rule of an attendance machine, from its live view: shown, changed, deleted (the device then asks
 * for a rule) and made anew.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRuleTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theRuleIsChangedDeletedAndMadeAgain() throws Exception {
        // a phone west of GMT
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        host = AppHost.startOnMainScreen();
        Faces.fromLiveView(host, "361000000001", R.string.attendance_manage, "KaoqinActivity");
        // a device with a rule opens on its records
        Faces.waitForText(host, host.app.getString(R.string.kaoqin_came_late) + " (1)");

        host.tap("tab_rule");
        Faces.waitForText(host, "Head office");
        // The rule's card shows its headcount as the digit followed by the people unit string.
        assertTrue(host.visibleTexts().contains("3" + host.app.getString(R.string.UNIT_PEOPLE)));
        host.tap("rule_view");
        Faces.waitFor(host, "KaoqinSettingActivity");
        // The settings screen opened on an existing rule is titled with the two strings joined
        // with no space.
        assertEquals(host.app.getString(R.string.ALTER) + host.app.getString(R.string.rules), host.text("plugin_title"));
        rename("Front desk");
        host.tap("plugin_right_text");
        reply(R.string.PWD_OK_2);
        host.back();
        Faces.waitForText(host, "Front desk");

        host.tap("rule_view");
        host.tap("delete");
        reply(R.string.PWD_OK_2);
        host.back();
        // Once the rule is gone, the tab shows the empty container instead of a card.
        assertTrue(host.waitFor(() -> host.find("empty_rule_container").isShown(), 10000));

        host.tap("empty_rule_container");
        Faces.waitFor(host, "KaoqinSettingActivity");
        assertEquals(host.app.getString(R.string.add_rules), host.text("plugin_title"));
        // A new rule cannot be saved until it is filled in; the button is checked again after the
        // work days are picked.
        assertFalse(host.find("plugin_right_text").isEnabled());
        rename("Night shift");
        // Hours are in 24-hour form; these four times must appear as 08:30-12:00 13:00-17:30 in
        // the summary checked at the end.
        time("am_time_from", 8, 30);
        time("am_time_to", 12, 0);
        time("pm_time_from", 13, 0);
        time("pm_time_to", 17, 30);
        // the persons who may check in here, as authorised on the device
        host.tap("kaoqin_person");
        Faces.waitFor(host, "AccessOperateActivity");
        Faces.waitForText(host, "Eve");
        host.back();
        // Monday to Friday
        host.tap("work_day");
        ListView days = (ListView) host.find("voice_list");
        // Clicks positions 0 to 4 of the day list, with ids equal to the positions.
        for (int day = 0; day < 5; day++) {
            days.performItemClick(null, day, day);
        }
        host.back();
        assertTrue(host.find("plugin_right_text").isEnabled());
        host.tap("plugin_right_text");
        reply(R.string.PWD_OK_2);
        List<String> sent = host.http.posted("/ai_checkin");
        // Checks only the last body posted: -18000 is New York's standard offset of minus five
        // hours, expressed in seconds.
        assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("\"timezone\":-18000"));
        host.back();
        Faces.waitForText(host, "Night shift");
        // The rule card joins the weekday label and the two periods with a newline.
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.WEEKDAYS) + "\n08:30-12:00 13:00-17:30"));
    }

    /** Waits for the reply's message and closes it. */
    private void reply(int message) throws Exception {
        Faces.waitForText(host, host.app.getString(message));
        // The reply dialog's button carries the platform's android.R.string.ok text, and tapText
        // looks in the dialog first.
        host.tapText(host.app.getString(android.R.string.ok));
    }

    /**
     * Opens the name field's dialog, types into its input and confirms, so the name reaches the
     * screen as a user's would.
     */
    private void rename(String name) throws Exception {
        host.tap("company_name");
        host.type("rename_input", name);
        host.tap("confirm");
    }

    /**
     * Collects the number pickers under kaoqinContainer depth-first. The first is taken as hours
     * and the second as minutes, so setValue(8) and setValue(30) give 08:30. The dialog is closed
     * with the app's own OK string, not the platform's.
     */
    private void time(String field, int hour, int minute) throws Exception {
        host.tap(field);
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(host.find("kaoqinContainer"), wheels);
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        host.tapText(host.app.getString(R.string.OK));
    }

    /**
     * Depth-first in child order, so the pickers land in the list in layout order; a
     * NumberPicker's own children are not searched.
     */
    private static void pickers(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
