/*
 * Records a custom alarm sound for the camera with cid 210000000001 and checks where it ends up.
 * The test waits for the app's Oss login first, then reaches the recorder from the protection
 * screen. It holds the record button, writes known bytes to the recorder's audio path, and
 * releases. The upload must place those exact bytes in the cloud storage under the account's key.
 * It must then set DP 552 on the camera to type 1 with that key, and show the upload-succeeded
 * toast.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.oss.Oss;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AlarmSoundUploadTest {

    private static final String CID = "210000000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aRecordedAlarmSoundIsUploadedToTheStorageAndSetOnTheCamera() throws Exception {
        host = AppHost.startOnMainScreen();
        // Recording and storage permissions are granted up front through Robolectric's application
        // shadow.
        shadowOf((android.app.Application) host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login can take up to 20 s, and the test does not open the device until the app is
        // logged in.
        assertTrue(host.waitFor(() -> Oss.get().isLogin(), 20000));
        host.openDevice(CID);
        host.tapText(host.app.getString(R.string.SECURE));
        // The custom-sound row may appear only after the screen has loaded, hence the wait before
        // tapping.
        assertTrue(host.waitFor(() -> host.find("item_safe_sound").isShown(), 10000));
        host.tap("item_safe_sound");
        assertTrue(host.top() instanceof RecordAlarmActivity);

        // held down, the phone's recorder writes the sound; released, the recording shows
        byte[] sound = "recorded alarm sound".getBytes(StandardCharsets.UTF_8);
        // The file is written between press and release, so it exists when the release ends the
        // recording.
        touch(MotionEvent.ACTION_DOWN);
        // Known bytes at LOCAL_AUDIO_PATH let the uploaded object be compared byte for byte.
        Files.write(Paths.get(ClientConstants.LOCAL_AUDIO_PATH), sound);
        touch(MotionEvent.ACTION_UP);
        assertTrue(host.find("record_layout").isShown());

        // upload: the file goes to the storage under the account's key, then DP 552 names it
        host.tap("right_btn");
        // For this camera the key is long/, then the account, then
        // /JFG/210000000001/custom_alarm.aac.
        String key = "long/" + AppHost.ACCOUNT + "/JFG/" + CID + "/custom_alarm.aac";
        // DP 552 is written only after the upload, so its appearance marks the end of the whole
        // flow.
        assertTrue(host.waitFor(() -> host.server.dp(CID, 552) != null, 10000));
        // The storage must hold the very bytes that were written before the release.
        assertArrayEquals(sound, host.http.cloud().object(key));
        DP.DPCustomizedRecord record = MsgPackUtils.unpack(host.server.dp(CID, 552), DP.DPCustomizedRecord.class);
        // The DP names the sound with type 1 and the same key as its url.
        assertEquals(1, record.type);
        assertEquals(key, record.url);
        assertEquals(host.app.getString(R.string.upload_succ), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Down and up carry the same start and event time at point (10, 100) of the button.
     */
    private void touch(int action) throws Exception {
        View button = host.find("audio_play_image");
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 100, 0));
        // Lets the button's handlers run before the next step.
        host.settle();
    }
}
