/*
 * Pushes an SD card error report from the server while a camera's settings are open and checks
 * that the row shows the error. It then formats the card from that row and checks the format
 * request the app sent. The last helper searches the server's received frames by message id, so
 * the final assertion can read the camera id out of that request.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.MsgSyncSdcard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdCardRowTest {

    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aCardInErrorIsFormattedFromItsRow() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        SettingsSteps.open(host, CID);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(host.app.getString(R.string.SD_NORMAL)), 10000));

        // the camera reports a card error (114): the row says so and offers a format
        MsgSyncSdcard report = new MsgSyncSdcard();
        // Message 114 from caller CID with err 5 must become the SD_INIT_ERR text, formatted with
        // that same 5.
        report.msgId = 114;
        report.caller = CID;
        report.sdcard = 1;
        report.err = 5;
        host.server.push(AppHost.ACCOUNT, MsgPackUtils.pack(report));
        String error = host.app.getString(R.string.SD_INIT_ERR, 5);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(error), 10000));

        host.tap("ly_sdcard");
        host.tap("confirm");
        String formatted = host.app.getString(R.string.SD_INFO_3);
        assertTrue(host.waitFor(() -> formatted.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.SD_NORMAL)));
        // Element 2 of the last frame with id 118 must be this camera's id.
        assertEquals(CID, new org.msgpack.MessagePack().read(last(118)).asArrayValue().get(2).asRawValue().getString());
    }

    /**
     * Because found is overwritten on each match, this returns the latest frame whose first array
     * element equals msgId. It returns null when no frame matched.
     */
    private byte[] last(int msgId) throws Exception {
        byte[] found = null;
        for (byte[] frame : host.server.received()) {
            if (new org.msgpack.MessagePack().read(frame).asArrayValue().get(0).asIntegerValue().getInt() == msgId) {
                found = frame;
            }
        }
        return found;
    }
}
