/*
 * Checks how the open live player reacts to two server pushes. First the camera's card count is
 * set to 0 on the server, and the SD playback entry must then offer the cloud. Second, a
 * sync-logout push to the account must show the password-changed text and clear the login flag.
 * The dialog from the first part is dismissed before the second push, so only the logout text can
 * pass the second wait.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.DevicePropsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerPushTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aCardTakenOutLeavesTheCloudOfferAndAPasswordChangeLogsOut() throws Exception {
        host = AppHost.startOnMainScreen();
        host.openDevice(LivePlayTest.CID);
        // the card is taken out (1066 push type 7): playback offers the cloud instead
        host.server.setSdcard(LivePlayTest.CID, 0);
        // The MsgCidData is fetched once and then polled, so the wait passes only if this same
        // instance's sdcard field changes to 0.
        MsgCidData camera = DevicePropsManager.getInstance().getCidDataByCid(LivePlayTest.CID);
        assertTrue(host.waitFor(() -> camera.sdcard == 0, 5000));
        host.tapText(host.app.getString(R.string.SD_video));
        String noCard = host.app.getString(R.string.HISTORY_VIDEO_NO_FOUND_TF_CARD_TIPS_CLOUDSTROE_3_4_1);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(noCard), 5000));
        // Closes the no-card dialog so it does not stay on screen under the logout notice.
        AppHost.shownDialog().dismiss();

        // The push is addressed to the logged-in AppHost.ACCOUNT, not to a camera.
        host.server.push(AppHost.ACCOUNT, CloudServer.syncLogoutPush(1010));
        String changed = host.app.getString(R.string.PWD_CHANGED);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(changed), 5000));
        // Besides the visible notice, the app-wide login flag must already be false.
        assertFalse(MyApp.getIsLogin());
    }
}
