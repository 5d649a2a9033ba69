/*
 * Checks how live play reaches a camera: directly when it answers on the LAN, through the server
 * when it does not, and with an error when the server marks it offline. play() is shared with
 * PlayerControlsTest, which needs a running stream first.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Play, and wait for the stream's flow report.
     */
    static void play(AppHost host) throws Exception {
        host.tap("tb_player");
        // The flow text shows a K/s rate only once stream data arrives, so it marks a running
        // stream.
        assertTrue(host.waitFor(() -> host.text("tv_flow").contains("K/s"), 10000));
    }

    @Test
    public void playsOverTheLanElseThroughTheServerAndAnOfflineCameraShowsTheError() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice(CID);
        // the camera answers the ping on the LAN: the play request reaches it and its stream is reported
        play(host);
        // The value is positive while the LAN stream runs and becomes -1 after the second tap
        // stops it.
        assertTrue(host.lan.streamingTo(CID) > 0);
        host.tap("tb_player");
        assertTrue(host.waitFor(() -> host.lan.streamingTo(CID) == -1, 10000));

        // off the LAN: through the server
        host.lan.stop();
        play(host);
        host.tap("tb_player");

        // off line: the server has no peer to call
        host.server.setNet(CID, 0);
        host.settle();
        host.tap("tb_player");
        String offline = host.app.getString(R.string.OFFLINE_ERR);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(offline), 10000));
        // The refresh control is offered as the way out of the error.
        assertTrue(host.find("refresh").isShown());
    }
}
