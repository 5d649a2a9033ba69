/*
 * Exercises the live player's controls over one running stream. First it gives the TextureView a
 * SurfaceTexture, since nothing renders under Robolectric. It then checks that a snapshot writes
 * one PNG and that the speaker and mic toggles send audio control requests to the server. Next,
 * the quality switch must set the stream mode on both the LAN and the server and follow changes
 * the server reports; last, fullscreen must ask for landscape.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.PathGetter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    /**
     * The living room camera from LivePlayTest, whose LAN and server responses play() relies on.
     */
    private static final String CID = LivePlayTest.CID;

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void snapshotSpeakerMicFullscreenAndStreamQuality() throws Exception {
        host = AppHost.startOnMainScreen();
        // openDevice returns the opened activity, which is kept to reach its window and requested
        // orientation.
        PlayerVideoActivity player = (PlayerVideoActivity) host.openDevice(CID);
        LivePlayTest.play(host);
        // the video surface, as the phone's renderer makes it once the view is on screen
        find(player.getWindow().getDecorView(), TextureView.class).setSurfaceTexture(new SurfaceTexture(false));

        // Snapshots land in a photos folder under the app's root path; list() is null until the
        // folder exists.
        File photos = new File(PathGetter.getRootPath(host.app), "photos");
        host.tap("screenshot");
        assertTrue(host.waitFor(() -> photos.list() != null && photos.list().length == 1, 5000));
        // Exactly one file, saved as PNG.
        assertTrue(photos.list()[0].endsWith(".png"));

        host.tap("tb_voice");
        // Each entry reads speaker/mic, so "true/false" means the speaker went on while the mic
        // stayed off.
        assertTrue(host.waitFor(() -> audioControls().contains("true/false"), 5000));
        // talking needs the microphone, which the user has allowed
        org.robolectric.Shadows.shadowOf((android.app.Application) host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        host.tap("tb_mic");
        // Both are on now; contains matches any frame received so far, not only the latest.
        assertTrue(host.waitFor(() -> audioControls().contains("true/true"), 5000));

        // the camera's stored quality (SD), then a tap steps to auto: on the server and on the LAN
        String sd = host.app.getString(R.string.video_quality_sd);
        assertTrue(host.waitFor(() -> sd.equals(host.text("sv_switch_stream")), 5000));
        host.tap("sv_switch_stream");
        // Stream mode 2 is the auto step, checked first on the LAN side and then in the server's
        // property 513.
        assertTrue(host.waitFor(() -> host.lan.streamMode(CID) == 2, 5000));
        assertEquals(2, MsgPackUtils.unpackInt(host.server.dp(CID, 513)));
        // another phone sets HD
        host.server.reportDp(CID, 513, MsgPackUtils.pack(0));
        String hd = host.app.getString(R.string.video_quality_hd);
        assertTrue(host.waitFor(() -> hd.equals(host.text("sv_switch_stream")), 5000));

        host.tap("fullscreen");
        // Fullscreen requests landscape orientation from the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    /**
     * speaker/mic of each MsgAudioControl [9, caller, cid, speaker, mic] the server received.
     */
    private List<String> audioControls() {
        List<String> found = new ArrayList<>();
        for (byte[] frame : host.server.received()) {
            try {
                ArrayValue request = new MessagePack().read(frame).asArrayValue();
                // Only frames whose first element is 9 are audio controls; all other requests are
                // skipped.
                if (request.get(0).asIntegerValue().getInt() == 9) {
                    // Elements 3 and 4 are the speaker and mic flags; their MessagePack values
                    // print as true or false.
                    found.add(request.get(3) + "/" + request.get(4));
                }
            } catch (java.io.IOException e) {
                // Rethrown unchecked so the method can sit inside a waitFor condition.
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /**
     * Searches the view tree depth first and returns the first view of the given type, or null;
     * unlike Messages.shown it ignores visibility.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
