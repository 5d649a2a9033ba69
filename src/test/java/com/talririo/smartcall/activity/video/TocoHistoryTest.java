/*
 * Checks the TOCO camera's SD-card history list. It opens the list from the live view once the
 * history entry is enabled, waits for recordings, plays the first one and checks the player's
 * playback start. Then the card's usage is set to 0 on the camera config, and reopening the list
 * must show the empty tip and no rows.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TocoHistoryTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listsTheCardsRecordingsPlaysOneAndShowsAnEmptyCard() throws Exception {
        host = AppHost.startOnMainScreen();
        TocoPlayerTest.openPlayer(host);
        // The history entry is disabled until the live view is ready, so tapping earlier would do
        // nothing.
        assertTrue(host.waitFor(() -> host.find("history_video").isEnabled(), 10000));
        host.tap("history_video");
        assertTrue(host.top() instanceof TOCOHistoryVideoActivity);
        ListView records = (ListView) host.find("lv_toco_records");
        assertTrue(host.waitFor(() -> records.getCount() > 0, 10000));
        // The empty tip stays hidden while the list has rows.
        assertFalse(host.find("empty_tip").isShown());

        // the newest recording plays from its start until its first frame
        records.performItemClick(records.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> !host.find("load_progress").isShown(), 10000));
        // The row's text is also used as the failure message below, so a wrong length shows what
        // the row said.
        String first = String.valueOf(records.getItemAtPosition(0));
        long start = (long) TocoPlayerTest.player("playbackStart");
        assertTrue(first, start > 0 && first.endsWith("(60s)"));

        // the card is emptied on the camera: no recordings
        host.back();
        // With sd_used at 0 the camera reports no recordings, and the list is loaded again when
        // history_video opens anew.
        TocoPlayerTest.camera().put("sd_used", 0);
        host.tap("history_video");
        assertTrue(host.waitFor(() -> host.find("empty_tip").isShown(), 10000));
        // The list is looked up again because the reopened screen is a new activity with its own
        // ListView.
        assertEquals(0, ((ListView) host.find("lv_toco_records")).getCount());
    }
}
