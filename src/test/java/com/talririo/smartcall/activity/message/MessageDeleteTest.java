/*
 * Deletes messages in the living room camera's list. First one alarm goes: the list must fill up
 * to 15 again from the next message, and the server's 505 record must move to that alarm's time.
 * Then select all on the "all" tab empties the list, and no 505, 219 or 222 data may remain on the
 * server.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.MessageMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDeleteTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theSelectedMessagesAndThenAllAreGoneOnScreenAndOnTheServer() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.open(host, Messages.LIVING_ROOM);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));

        // delete the newest alarm: the list loads again from the newest message left
        Messages.delete(host, 1700011400000L);
        // After the newest alarm goes, the list holds 15 again, with 1700010800000 as its second
        // row.
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15
                && Messages.rows(host).get(1).version == 1700010800000L, 5000));
        // The server's 505 record now holds 1700010800, the row version 1700010800000 in seconds.
        assertEquals(1700010800L, MsgPackUtils.unpack(host.server.dp(Messages.LIVING_ROOM, 505), MessageMapper.DPAlarm.class).time);

        // select all on the "all" tab: every kind it lists is cleared, the SD card and bind notes too
        host.tap("right_btn");
        host.tap("del_all_msg");
        host.tap("delete");
        host.tap("del");
        assertTrue(host.waitFor(() -> Messages.rows(host).isEmpty(), 5000));
        for (int id : new int[]{505, 219, 222}) {
            assertNull(host.server.dp(Messages.LIVING_ROOM, id));
        }
    }
}
