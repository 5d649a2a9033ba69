/*
 * Walks from the main screen to one camera's SD card page and checks the sizes drawn from the card
 * report. It then formats the card in four situations: offline, where the app refuses and sends
 * nothing; online, where it sends the request and the card shows empty; on an empty card, where it
 * only shows a toast; and for a cid not in the list, where the page closes. Helpers click through
 * the confirm dialog, push a network report the way the camera would, and decode the frames the
 * fake server received.
 */
package com.talririo.smartcall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.view.PieChartView;

@RunWith(RobolectricTestRunner.class)
public class SdCardInfoTest {

    /**
     * The camera's cid: it picks the list row, addresses the pushed reports and is matched against
     * request fields.
     */
    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsUsedAndFreeSpaceAndFormattingEmptiesTheCard() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));

        // main screen -> the camera -> its settings -> SD card
        ListView devices = (ListView) host.find("home_device_list");
        // Scans every row and keeps the position whose data carries this cid, so the test does not
        // depend on the list's order.
        int row = -1;
        for (int i = 0; i < devices.getCount(); i++) {
            if (CID.equals(((MsgCidData) devices.getItemAtPosition(i)).cid)) {
                row = i;
            }
        }
        // Clicks the row the way a user tap would, passing the position as both position and id.
        devices.performItemClick(devices.getChildAt(row), row, row);
        host.settle();
        assertTrue(host.top() instanceof PlayerVideoActivity);
        host.tap("right_ico");
        assertTrue(host.top() instanceof DeviceSettingActivity);
        host.tap("ly_sdcard");
        assertTrue(host.top() instanceof SdCardInfoActivity);

        // 1066 for this camera -> 1067 storage 8388608, used 2097152 (units of Utils.getGBUnit() = 1024 * 1024)
        assertTrue(host.waitFor(() -> "2.00GB".equals(text("tv_used")), 10000));
        // Free space is 8388608 - 2097152 = 6291456 units, and 6291456 / 1048576 = 6.00.
        assertEquals("6.00GB", text("tv_free"));
        PieChartView pie = (PieChartView) host.find("pcv_sdcard");
        // The pie's centre shows the total, 8388608 / 1048576 = 8.00.
        assertEquals("8.00GB", String.valueOf(pie.getPieChartData().getCenterText2()));
        // The first slice is the used share, 2097152 / 8388608 = 0.25.
        assertEquals(0.25f, pie.getPieChartData().getValues().get(0).getValue(), 0.001f);
        // Field 2 of each 1066 request holds the cid, so this checks the card query went to this
        // camera.
        assertTrue(requests(1066, 2).contains(CID));

        // the camera drops off line: Format is refused with "offline" and nothing is sent
        MsgCidData camera = DevicePropsManager.getInstance().getCidDataByCid(CID);
        // Reports the camera as off the network, with no SSID.
        reportNet(0, "");
        // Waits until the app's cached data for the camera shows it offline, so the format attempt
        // meets the offline state.
        assertTrue(host.waitFor(() -> camera.net == 0, 10000));
        // Clears earlier toasts, so the next check only sees a toast raised by this attempt.
        ShadowToast.reset();
        confirmFormat();
        assertEquals(host.app.getString(R.string.RET_EUNONLINE_CID), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests(118, 2).size());
        // No format went out, so the used size stays as first reported.
        assertEquals("2.00GB", text("tv_used"));

        // back on line: the dialog's "continue" sends 118 for the camera, 119 err 0 -> success, card empty
        reportNet(1, "HomeWifi");
        assertTrue(host.waitFor(() -> camera.net == 1, 10000));
        ShadowToast.reset();
        confirmFormat();
        String formatted = host.app.getString(R.string.Clear_SDCARD_tips3);
        assertTrue(host.waitFor(() -> formatted.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Exactly one format request, addressed to this camera.
        assertEquals(Collections.singletonList(CID), requests(118, 2));
        assertEquals("0.00GB", text("tv_used"));
        assertEquals("8.00GB", text("tv_free"));
        assertTrue(host.find("lLayout_format_sd").isEnabled());
        // The stored wipe-in-progress flag for the camera is cleared once the format has
        // succeeded.
        assertFalse(PreferenceUtil.getWipeSdcardState(host.app, CID));

        // the card is empty now: Format only says so, with no dialog, and sends nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowToast.reset();
        host.tap("lLayout_format_sd");
        assertEquals(formatted, ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1, requests(118, 2).size());

        // a device no longer in the list (one just removed): the screen closes, the settings stay
        host.back();
        // Opens the page directly for a cid that no device has; the page finishing leaves the
        // settings screen on top.
        host.top().startActivity(new Intent(host.top(), SdCardInfoActivity.class).putExtra("CIDINFO", "219999999999"));
        host.settle();
        assertTrue(host.top() instanceof DeviceSettingActivity);
    }

    /**
     * Format, then "continue" in the confirm dialog.
     */
    private void confirmFormat() throws Exception {
        host.tap("lLayout_format_sd");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof NotifyDialog && confirm.isShowing());
        // The "continue" action sits on the view with id cancel, so its text is checked before it
        // is clicked.
        TextView carryOn = confirm.findViewById(R.id.cancel);
        assertEquals(host.app.getString(R.string.CARRY_ON), carryOn.getText().toString());
        carryOn.performClick();
        host.settle();
        assertFalse(confirm.isShowing());
    }

    /**
     * The camera reports its network (DP 201) as a property sync, as a device does.
     */
    private void reportNet(int net, String ssid) throws Exception {
        // The network value is packed into a DPMsg stamped with the current time, wrapped in a
        // sync whose caller and callee are both the camera, then packed again and pushed to the
        // account.
        DP.DPNet value = new DP.DPNet();
        value.net = net;
        value.ssid = ssid;
        DP.ReceivedDP sync = new DP.ReceivedDP();
        sync.mId = 20211;
        sync.caller = CID;
        sync.callee = CID;
        sync.list = Collections.singletonList(new DP.DPMsg(201, System.currentTimeMillis(), MsgPackUtils.pack(value)));
        host.server.push(AppHost.ACCOUNT, MsgPackUtils.pack(sync));
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * The string at the given position of each request with this id the server received.
     */
    private List<String> requests(int msgId, int index) throws Exception {
        // Each received frame is decoded as a msgpack array: element 0 is the message id, and
        // element index is read as a string. For example, requests(118, 2) lists the cids of
        // format requests, and is empty when none were sent.
        List<String> found = new ArrayList<>();
        for (byte[] frame : host.server.received()) {
            ArrayValue request = new MessagePack().read(frame).asArrayValue();
            if (request.get(0).asIntegerValue().getInt() == msgId) {
                found.add(request.get(index).asRawValue().getString());
            }
        }
        return found;
    }
}
