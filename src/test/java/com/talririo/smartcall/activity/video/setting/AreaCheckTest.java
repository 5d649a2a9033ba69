/*
 * Drives the app from the main screen into a camera's security settings and its detection-area
 * screen. It waits for the live picture and the stored area to load, saves, and checks the area
 * the server inside AppHost now holds for the camera. One AppHost is created by the test and
 * stopped after it.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.dp.DetectionArea;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AreaCheckTest {

    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theAreaIsDrawnOnTheLivePictureAndSaved() throws Exception {
        host = AppHost.startOnMainScreen();
        // The main screen counts as ready once the "Living room" text appears, and the device is
        // opened only after that.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        host.openDevice(CID);
        host.tapText(host.app.getString(R.string.SECURE));
        host.tap("item_safe_area");
        assertTrue(host.top() instanceof AreaCheckActivity);

        // the camera's live picture (521 -> 522) loads, then the stored area (519) is laid over it
        assertTrue(host.waitFor(() -> !host.find("load_progress").isShown() && host.find("cL_contain").isShown(), 10000));
        // Once the picture has been shown, the first-load flag for this camera must read false.
        assertFalse(PreferenceUtil.getFirstLoadLiveAreaPic(host.app, CID));
        host.tap("tv_over");
        String saved = host.app.getString(R.string.PWD_OK_2);
        // Saving must both return to SafeProtectActivity and show the PWD_OK_2 toast. Awaiting the
        // two together means neither is checked before the save completes.
        assertTrue(host.waitFor(() -> host.top() instanceof SafeProtectActivity && saved.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The stored dp 519 is unpacked back into DetectionArea. Left 0.25 and bottom 0.75 are
        // checked within 0.02 to allow for float rounding.
        DetectionArea area = MsgPackUtils.unpack(host.server.dp(CID, 519), DetectionArea.class);
        assertTrue(area.enable);
        assertEquals(0.25f, area.list.get(0).left, 0.02f);
        assertEquals(0.75f, area.list.get(0).bottom, 0.02f);
    }
}
