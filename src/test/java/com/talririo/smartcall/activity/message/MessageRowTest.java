/*
 * The look button of an alarm row picks its target by the state of the device's card. With a
 * working card it opens playback at the message's time; when the card reported an error it opens
 * the device settings. Both carry the device under "CIDINFO": a MsgCidData for playback, the plain
 * cid string for settings.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.HistoryVideoActivity;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRowTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anAlarmsLookButtonPlaysTheCardAtItsTimeAndACardErrorOpensTheSettings() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.open(host, Messages.LIVING_ROOM);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        Messages.row(host, 1700011400000L).findViewById(R.id.look).performClick();
        host.settle();
        assertTrue(host.top() instanceof HistoryVideoActivity);
        // The time extra is the message's version in milliseconds, unchanged.
        assertEquals(1700011400000L, host.top().getIntent().getLongExtra("time", 0));
        assertEquals(Messages.LIVING_ROOM, ((MsgCidData) host.top().getIntent().getSerializableExtra("CIDINFO")).cid);

        // the cafe camera's card reported an error: its row's button opens the device settings
        host.back();
        host.back();
        host.back();
        Messages.open(host, Messages.CAFE);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        // This cafe row's look button leads somewhere other than the living room's because of the
        // card error.
        Messages.row(host, 1700105400000L).findViewById(R.id.look).performClick();
        host.settle();
        assertTrue(host.top() instanceof DeviceSettingActivity);
        assertEquals(Messages.CAFE, host.top().getIntent().getStringExtra("CIDINFO"));
    }
}
