/*
 * Drives one device's attendance screen through three views of its records and checks what the
 * list shows in each. The first is the day's grouped rows on opening. The second is the month's
 * view after one person is clicked. The third is a one-day range picked on the calendar screen.
 * Each step waits on the list or a label, because these fill only after the host has run the main
 * looper. rows() reads the adapter's items, and today() finds the calendar cell to tap.
 */
package com.talririo.smart.plugin.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The attendance records of an attendance machine: today's, the month's per person, and a range picked on the
 * calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRecordsTest {

    /**
     * Created in the test and stopped in tearDown, which closes the servers the host started.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theDayTheMonthAndARangeListTheirCheckIns() throws Exception {
        host = AppHost.startOnMainScreen();
        Faces.fromLiveView(host, "361000000001", R.string.attendance_manage, "KaoqinActivity");
        // today: Dan came at 09:20, Eve had a fever
        Faces.waitForText(host, host.app.getString(R.string.kaoqin_came_late) + " (1)");
        List<String> rows = rows();
        // The list mixes headings, which end in a count in brackets, with person rows, so Dan is
        // expected at index 1 while the temperature heading is looked for anywhere in it.
        assertTrue(rows.toString(), rows.get(1).trim().startsWith("Dan"));
        assertTrue(rows.toString(), rows.contains(host.app.getString(R.string.kaoqin_abnormal_temperature) + " (1)"));

        host.tap("kaoqin_record_month");
        assertTrue(host.waitFor(() -> rows().size() == 3, 10000));
        ListView list = (ListView) host.find("kaoqin_record_list");
        // Clicks position 1 with id 1; the summary label must then start with Dan, so that row is
        // expected to be Dan's.
        list.performItemClick(null, 1, 1);
        assertTrue(host.waitFor(() -> host.text("kaoqin_record_summary").startsWith("Dan"), 10000));
        assertTrue(rows().toString(), rows().stream().anyMatch(r -> r.endsWith("09:20")));

        // today to today on the calendar
        host.tap("kaoqin_record_query");
        Faces.waitFor(host, "CalenderActivity");
        // today() is null until the calendar's RecyclerView has laid out the current month, hence
        // the wait.
        assertTrue(host.waitFor(() -> today() != null, 5000));
        // Two clicks on the same cell, so the range's start and end are both today.
        today().performClick();
        today().performClick();
        host.tap("plugin_right_text");
        Faces.waitFor(host, "KaoqinActivity");
        assertTrue(host.waitFor(() -> rows().size() == 3, 10000));
        String day = LocalDate.now().toString();
        // LocalDate.toString is ISO yyyy-MM-dd, so the label must read that date, a space, a
        // tilde, a space and the same date again.
        assertEquals(day + " ~ " + day, host.text("kaoqin_record_date"));
    }

    /**
     * Reads the adapter's items through toString, not the views, so rows scrolled out of sight are
     * counted too.
     */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        ListView list = (ListView) host.find("kaoqin_record_list");
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(list.getItemAtPosition(i).toString());
        }
        return texts;
    }

    /** Today's cell of the calendar's current month. */
    private View today() {
        RecyclerView months = (RecyclerView) host.find("dpv_calendar");
        // The first seven characters of the ISO date are yyyy-MM, the text expected in a month
        // holder's first child.
        String month = LocalDate.now().toString().substring(0, 7);
        // Only holders the RecyclerView has attached are searched; a month that is not laid out
        // gives null.
        for (int i = 0; i < months.getChildCount(); i++) {
            LinearLayout holder = (LinearLayout) months.getChildAt(i);
            if (month.contentEquals(((TextView) holder.getChildAt(0)).getText())) {
                // Children from index 2 on are taken as week rows. A cell matches when its text is
                // the day number without padding, e.g. "5" on the fifth, and the first match is
                // returned.
                for (int row = 2; row < holder.getChildCount(); row++) {
                    ViewGroup line = (ViewGroup) holder.getChildAt(row);
                    for (int col = 0; col < line.getChildCount(); col++) {
                        TextView cell = (TextView) line.getChildAt(col);
                        if (String.valueOf(LocalDate.now().getDayOfMonth()).contentEquals(cell.getText())) {
                            return cell;
                        }
                    }
                }
            }
        }
        return null;
    }
}
