/*
 * Covers three error paths. A device without messages shows empty_layout. When the server refuses
 * a delete, the delete-failed toast shows and the row stays on screen and on the server. A camera
 * without visitor statistics shows zero totals and six empty age bars. The refusing handler stays
 * registered for the rest of the test.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.message.statistic.AiStatisticActivity;
import com.talririo.smartcall.entity.msg.MessageMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageErrorsTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anEmptyDeviceARefusedDeleteAndADeviceWithoutVisitorStatistics() throws Exception {
        host = AppHost.startOnMainScreen();
        // a device without messages shows the empty view
        Messages.open(host, "650000000001");
        assertTrue(host.waitFor(() -> Messages.shown(host, "empty_layout") != null, 5000));
        assertTrue(Messages.rows(host).isEmpty());

        // the server refuses a delete: the message stays, on screen and on the server
        host.server.on(20204, (server, client, request) -> {
            MessageMapper.DeleteDPRsp refused = new MessageMapper.DeleteDPRsp();
            refused.mId = 20205;
            refused.seq = request.get(3).asIntegerValue().getLong();
            refused.ret = 1;
            client.send(MsgPackUtils.pack(refused));
        });
        // Two backs leave the empty device's message page before the living room list opens.
        host.back();
        host.back();
        Messages.open(host, Messages.LIVING_ROOM);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        Messages.delete(host, 1700011400000L);
        assertTrue(host.waitFor(() -> host.app.getString(R.string.Cloud_Delete_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertEquals(15, Messages.rows(host).size());
        assertNotNull(host.server.dp(Messages.LIVING_ROOM, 505));

        // a camera without visitor statistics: every part shows its empty state, the age bars under their labels
        host.start(new Intent(host.app, AiStatisticActivity.class).putExtra("cid", Messages.HALL), -1);
        assertTrue(host.waitFor(() -> host.find("tv_empty_view").isShown(), 10000));
        assertEquals("0", host.text("total_text_title"));
        assertEquals("Male 0", host.text("tv_male_total"));
        List<Float> bars = new ArrayList<>();
        // Reads the x values of the bar chart's first data set, in order.
        for (BarEntry bar : ((com.github.mikephil.charting.data.BarDataSet) ((BarChart) host.find("ai_statistic_bar_chart"))
                .getData().getDataSets().get(0)).getValues()) {
            bars.add(bar.getX());
        }
        // x runs 0 to 5: one bar under each of the six age labels, even with no data.
        assertEquals(Arrays.asList(0f, 1f, 2f, 3f, 4f, 5f), bars);
    }
}
