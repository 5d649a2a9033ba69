/*
 * Pages through a device's messages. The first load shows the newest 15, and scrolling to the last
 * row fetches the older ones. The motion tab keeps a list of its own that pages by 10. Counts are
 * polled because every page arrives asynchronously.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.MessageMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aDevicesMessagesPageFromTheNewestTabByTab() throws Exception {
        host = AppHost.startOnMainScreen();
        // Living room: 20 motion alarms, a "device added" note and its SD card state
        Messages.open(host, Messages.LIVING_ROOM);
        assertTrue(host.top() instanceof T02MessageActivity);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        List<MessageMapper.DPHeader> rows = Messages.rows(host);
        // The newest row is not an alarm: msgId 222 leads, and the first alarm is the second row.
        assertEquals(222, rows.get(0).msgId);
        assertEquals(1700011400000L, rows.get(1).version);
        Messages.row(host, 1700011400000L);
        // The expected time is formatted from the same millisecond version, in the JVM's default
        // zone.
        assertTrue(host.visibleTexts().contains(new SimpleDateFormat("HH:mm").format(new Date(1700011400000L))));
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.MSG_WARNING)));
        // the last row asks for the messages older than it
        Messages.scrollToEnd(host);
        // The first page's 15 rows plus the 7 older messages give 22; the oldest, at index 21, has
        // msgId 219.
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 22, 5000));
        assertEquals(219, Messages.rows(host).get(21).msgId);

        // the motion tab pages by 10; its empty last page leaves the 20 alarms on screen
        host.tap("move_rb");
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 10, 5000));
        Messages.scrollToEnd(host);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 20, 5000));
        Messages.scrollToEnd(host);
        // There is no wait here because scrollToEnd already paused. An empty page must neither
        // drop nor add rows, and it must not switch the tab to its empty layout.
        assertEquals(20, Messages.rows(host).size());
        assertNull(Messages.shown(host, "empty_layout"));
    }
}
