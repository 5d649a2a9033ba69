/*
 * Covers the TOCO camera's live view end to end. One test connects to the camera and survives a
 * stream break. It plays with sound, talks over the intercom, records a local MP4, sets a scene,
 * sees the camera go on USB power, opens share and settings, and finally handles the server's
 * unbind notice. The static helpers are shared with the other Toco tests: openPlayer reaches the
 * live view from the main screen. camera() and player() read static state of TOCOPlayer by
 * reflection, so tests can both read what the app wrote and change what the camera reports.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretro.playlibrary.TOCOPlayer;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.rsp.MsgUnbindCidRsp;
import com.talririo.smartcall.utils.ToastUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The TOCO camera of the example account (cid 200000000001, sn TOCO00000001) on the second camera SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TocoPlayerTest {

    /**
     * Matched against each list row's MsgCidData.cid to find the camera on the main screen.
     */
    static final String CID = "200000000001";
    /**
     * Keys the camera's config in TOCOPlayer's configs map and begins the names of local
     * recordings.
     */
    static final String DID = "TOCO00000001";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void liveViewConnectsPlaysDrivesTheCameraAndLeavesOnTheUnbindNotice() throws Exception {
        host = AppHost.startOnMainScreen();
        openPlayer(host);
        String connected = host.app.getString(R.string.OUTDOOR_NET_LED_LIGHT);
        // The connected subtitle and the 80% battery must both be shown before the test goes on.
        assertTrue(host.waitFor(() -> connected.equals(text(host, "sub_title_view"))
                && "80%".equals(text(host, "tv_electric")), 10000));

        // the stream breaks off (the player library calls back): the live view connects again
        java.lang.reflect.Method abnormal = TOCOPlayerHelper.class.getDeclaredMethod("playAbnormalCallback");
        abnormal.setAccessible(true);
        abnormal.invoke(TOCOPlayerHelper.getInstance());
        // The helper must drop its connected state at once, before it reconnects.
        assertFalse(TOCOPlayerHelper.getInstance().isConnected());
        assertTrue(host.waitFor(() -> TOCOPlayerHelper.getInstance().isConnected()
                && connected.equals(text(host, "sub_title_view")), 10000));

        // play: the first I-frame shows the pause state and enables the controls; the camera starts muted
        host.tap("play_button");
        // The voice button only becomes enabled once playback is under way, which is the test's
        // sign that the stream started.
        assertTrue(host.waitFor(() -> host.find("tb_voice").isEnabled(), 10000));
        assertTrue(((CompoundButton) host.find("play_button")).isChecked());
        // The player's mute field is compared as a boxed Integer, so 1 here means muted.
        assertEquals(1, player("mute"));
        host.tap("tb_voice");
        assertTrue(host.waitFor(() -> player("mute").equals(0), 5000));

        // intercom: the mic's PCM goes to the camera until the mic is turned off
        shadowOf((android.app.Application) host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.tap("tb_mic");
        // The byte count is a long field; any byte sent proves audio reached the camera.
        assertTrue(host.waitFor(() -> (long) player("intercomBytes") > 0, 5000));
        host.tap("tb_mic");
        // The second tap stops the intercom, so the player's intercom flag must be false.
        assertEquals(false, player("intercom"));

        // local recording: an MP4 under DCIM/Camera; it can't stop before 3 s (its toasts need the splash's init)
        ToastUtils.init(host.app);
        host.tap("record_video_btn");
        // Exactly one file is expected, so any earlier recording left in DCIM/Camera would fail
        // this.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith(DID + "_") && files[0].length() > 0);
        // A stop inside the first 3 s is refused with the short-video toast, and the recording
        // goes on.
        host.tap("record_video_btn");
        assertEquals(host.app.getString(R.string.short_video_time), ShadowToast.getTextOfLatestToast());
        // A condition that never holds makes waitFor use its whole 3 s timeout, which passes the
        // minimum length; the result is ignored.
        host.waitFor(() -> false, 3000);
        host.tap("record_video_btn");
        assertEquals(host.app.getString(R.string.SAVED_PHOTOS), ShadowToast.getTextOfLatestToast());
        // A null recordPath means the player has closed the recording.
        assertEquals(null, player("recordPath"));

        // scene preset: strong-light inhibition is scene 4 on the camera
        host.tap("screen_setting");
        host.tap("screen_setting_strong_light");
        assertTrue(host.waitFor(() -> camera().optInt("scene") == 4, 5000));

        // the camera goes on USB power: the next 30 s battery poll shows it
        camera().put("battery_status", TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_WIRE.ordinal());
        // The 40 s timeout leaves room for a full 30 s poll interval.
        assertTrue(host.waitFor(() -> "USB".equals(text(host, "tv_electric")), 40000));

        // share and options
        host.tap("share");
        assertTrue(host.top() instanceof NearSharedActivity);
        host.back();
        host.tap("right_ico");
        assertTrue(host.top() instanceof TOCOSettingActivity);
        host.back();

        // the server reports the camera unbound from the account: a notice, and its OK goes back to the list
        MsgUnbindCidRsp unbound = new MsgUnbindCidRsp();
        // The push is built as the message type the app reads for an unbind, with msgId 1019 and
        // this camera's cid.
        unbound.msgId = 1019;
        unbound.cid = CID;
        host.server.push(AppHost.ACCOUNT, MsgPackUtils.pack(unbound));
        assertTrue(host.waitFor(() -> AppHost.shownDialog() != null, 10000));
        Dialog notice = AppHost.shownDialog();
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.DELETE_DEVICE)));
        notice.findViewById(R.id.confirm).performClick();
        // Lets the confirm's handlers finish before the top activity is checked.
        host.settle();
        assertTrue(host.top() instanceof MyVideos);
    }

    /**
     * Main screen -> the TOCO camera's row -> its live view.
     */
    static void openPlayer(AppHost host) throws Exception {
        // The camera's name appearing is the sign that the device list has loaded.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Front door"), 10000));
        ListView devices = (ListView) host.find("home_device_list");
        for (int i = 0; i < devices.getCount(); i++) {
            // Each row's item is cast to MsgCidData, so every row of this list must hold one.
            if (CID.equals(((MsgCidData) devices.getItemAtPosition(i)).cid)) {
                // Child i is row i only while the list is not scrolled. There is no break, so any
                // other row with the same cid would also be clicked.
                devices.performItemClick(devices.getChildAt(i), i, i);
            }
        }
        // Runs pending work so the started activity is on top before it is checked.
        host.settle();
        assertTrue(host.top() instanceof TOCOPlayerVideoActivity);
    }

    static String text(AppHost host, String id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * The stand-in camera's config, as the device holds it.
     */
    @SuppressWarnings("unchecked")
    static JSONObject camera() {
        // The static configs map is read with a null target and keyed by DID. The JSONObject
        // returned is the map's own object, so put() on it changes what the camera reports.
        return ((Map<String, JSONObject>) standIn(TOCOPlayer.class, null, "configs")).get(DID);
    }

    /**
     * A field of the stand-in's player behind the app's handle.
     */
    @SuppressWarnings("unchecked")
    static Object player(String field) {
        // Players are keyed by the Long handle the helper holds. If none is open, get() returns
        // null and getClass() then throws a NullPointerException.
        Map<Long, Object> players = (Map<Long, Object>) standIn(TOCOPlayer.class, null, "players");
        Object player = players.get(TOCOPlayerHelper.getInstance().getPlayer());
        return standIn(player.getClass(), player, field);
    }

    /**
     * Only fields declared on cls itself are found, not inherited ones. Pass null as target for a
     * static field.
     */
    private static Object standIn(Class<?> cls, Object target, String name) {
        try {
            // Looks the field up by name, which is why a missing or renamed field surfaces as an
            // AssertionError.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test at once instead of being swallowed by
            // a lambda.
            throw new AssertionError(e);
        }
    }
}
