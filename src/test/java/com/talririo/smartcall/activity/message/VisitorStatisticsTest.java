/*
 * From the cafe's face tab, the statistics screen counts visitors over the last 24 hours and over
 * the last 7 days. The total, registered and unregistered counts fill together. The split by sex
 * comes from its own request and is waited for separately. The 7-day range lists only the first
 * registered persons and puts the full list behind a button that opens
 * RegisterStatisticsLIstActivity.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.message.statistic.AiStatisticActivity;
import com.talririo.smartcall.activity.message.statistic.RegisterStatisticsLIstActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitorStatisticsTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theCafesVisitorsAreCountedOverTheDayAndTheWeek() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.openFaces(host);
        host.tap("second_ico");
        assertTrue(host.top() instanceof AiStatisticActivity);
        // the last 24 hours: Alice twice, Bob, Carl (registered) and a stranger
        assertTrue(host.waitFor(() -> host.text("total_text_title").equals("5"), 10000));
        // These are read without a wait, so they are expected to be set in the same update as the
        // total.
        assertEquals("4", host.text("register_text_title"));
        assertEquals("1", host.text("unregister_text_title"));
        // the distribution by sex is a request of its own
        assertTrue(host.waitFor(() -> "Male 3 people".equals(host.text("tv_male_total")), 10000));
        // The list of registered persons arrives after the counts; one of its names appearing
        // shows that it was filled.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Carl"), 5000));
        // The day's four registered visits come from three persons, who all fit on the screen, so
        // there is no "view more".
        assertFalse(host.find("btn_check_more").isShown());

        // the last 7 days: four registered persons, three shown, the rest behind "view more"
        host.tap("rb_statistic_7_days");
        // Nine visits, seven of them registered; the unregistered count is not checked here.
        assertTrue(host.waitFor(() -> host.text("total_text_title").equals("9"), 10000));
        assertEquals("7", host.text("register_text_title"));
        assertTrue(host.waitFor(() -> host.find("btn_check_more").isShown(), 5000));
        host.tap("btn_check_more");
        assertTrue(host.top() instanceof RegisterStatisticsLIstActivity);
        RecyclerView all = (RecyclerView) host.find("rv_register_statistics");
        // The full list holds all four registered persons, one more than the statistics screen
        // showed.
        assertTrue(host.waitFor(() -> all.getAdapter().getItemCount() == 4, 10000));
        assertTrue(host.visibleTexts().contains("Dana"));
    }
}
