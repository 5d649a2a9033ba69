/*
 * Checks history playback from the card by reading the time the server was asked to play. Opening
 * the SD video screen plays the first recording from its start. Starting the same activity with a
 * device and a time, as a message's look button does, plays from that time.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.DevicePropsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryPlaybackTest {

    /**
     * Same device as LivePlayTest, whose seeded card holds the recordings.
     */
    private static final String CID = LivePlayTest.CID;

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theCardsRecordingsPlayAndAMessageOpensThemAtItsTime() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice(CID);
        host.tapText(host.app.getString(R.string.SD_video));
        assertTrue(host.top() instanceof HistoryVideoActivity);
        // the card's recordings (seed: from 1700000000, 12 minutes): the first one plays
        assertTrue(host.waitFor(() -> host.server.historyPlayTime(CID) == 1700000000L, 10000));
        // The play button is selected once playback has started.
        assertTrue(host.waitFor(() -> host.find("btn_history_play").isSelected(), 10000));
        host.back();

        // an alarm message of 1700000300 opens the playback there, as the message list does
        host.start(new Intent(host.app, HistoryVideoActivity.class)
                .putExtra("CIDINFO", DevicePropsManager.getInstance().getCidDataByCid(CID))
                .putExtra("time", 1700000300_000L), -1);
        assertTrue(host.waitFor(() -> host.server.historyPlayTime(CID) == 1700000300L, 10000));
    }
}
