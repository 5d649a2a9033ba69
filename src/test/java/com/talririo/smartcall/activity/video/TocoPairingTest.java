/*
 * Checks the two TOCO pairing helpers without any UI. The QR-code text must join the Wi-Fi name,
 * password, account, language and time zone as s, p, u, l and t pairs. The Wi-Fi config call must
 * return 0 and fill a byte buffer with a JSON reply that names the camera's did and sub_chan.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixretro.playlibrary.TOCOPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TocoPairingTest {

    @Test
    public void qrCodeCarriesTheWifiAndTheConfigSocketReturnsTheCamerasDid() throws Exception {
        // The values go in unescaped: "@" and the "+" of the time zone stay as they are, and
        // DEVICE_LANG_EN gives l=1.
        assertEquals("s=HomeWifi&p=secret&u=a@b&l=1&t=GMT+08:00", TOCOPlayerHelper.TOCO_QRCode_GetCode(
                "HomeWifi", "secret", "a@b", TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_EN, "GMT+08:00"));

        // A fixed 128-byte buffer receives the reply; its unused zero bytes count as control
        // characters, so trim() removes them before parsing.
        byte[] reply = new byte[128];
        // A return value of 0 is what the test takes as success.
        assertEquals(0, TOCOPlayerHelper.TOCO_SetWifiConfig("HomeWifi", "secret", "88888888", "a@b",
                "GMT+08:00", TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_EN, reply));
        JSONObject camera = new JSONObject(new String(reply).trim());
        assertEquals("0", camera.getString("sub_chan"));
        // The did only has to be non-empty; its value is not fixed.
        assertTrue(camera.getString("did").length() > 0);
    }
}
