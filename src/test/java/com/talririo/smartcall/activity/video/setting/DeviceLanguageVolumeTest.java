/*
 * Opens a camera's live view, changes the device language through a wheel picker and the volume
 * through a slider, and checks the values the server stores under dp 573 and 574. The dp helper
 * reads those values back as ints, so each waitFor polls until the app's set request has reached
 * the server.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceLanguageVolumeTest {

    private static final String CID = "166000000002";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theDevicesLanguageAndVolumeAreReadAndSet() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));

        // the live view's menu -> language (573, a 1-based row of the languages the model has: 1、2)
        host.openDevice(CID);
        host.tapText(host.app.getString(R.string.greenpass_lanswitching));
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("简体中文"), 10000));
        host.tap("set_dev_lan_ly");
        ((WheelView) host.find("picker_lan")).setCurrentItem(1);
        host.tap("confirm");
        assertTrue(host.visibleTexts().contains("English"));
        assertTrue(host.waitFor(() -> dp(573) == 2, 10000));

        // volume (574, 0-100): the seeded 80, then the slider let go at 40
        host.back();
        host.tapText(host.app.getString(R.string.greenpass_audiosetting));
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("80"), 10000));
        host.tap("language_text");
        SeekBar slider = (SeekBar) host.find("seekbar");
        slider.setProgress(40);
        // setProgress alone does not report a finished drag. The listener held by Robolectric's
        // shadow is therefore called by hand with onStopTrackingTouch, and only then is confirm
        // tapped.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        host.tap("confirm");
        assertTrue(host.waitFor(() -> dp(574) == 40, 10000));
        assertTrue(host.visibleTexts().contains("40"));
    }

    /**
     * Unpacks the raw MsgPack bytes the server holds for this camera's dp id into an int.
     */
    private int dp(int id) {
        byte[] value = host.server.dp(CID, id);
        return MsgPackUtils.unpackValue(value).asIntegerValue().getInt();
    }
}
