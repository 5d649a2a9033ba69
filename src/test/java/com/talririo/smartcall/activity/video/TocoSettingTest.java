/*
 * Checks the TOCO camera's settings screen. It shows the camera's config, and each switch row
 * writes its own config item and shows the saved toast. The direction picker writes the flip
 * angle. openSettings and pick are shared with the other Toco tests. openSettings starts a new
 * AppHost and reaches this screen once the camera's config has been read, and the caller must stop
 * that host.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.setting.BaseSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TocoSettingTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsTheCameraConfigAndWritesItsSwitchesAndDirection() throws Exception {
        host = openSettings();
        // The camera's name and the texts "Home", the normal SD state and the normal direction are
        // all read from the camera config.
        assertTrue(host.visibleTexts().containsAll(Arrays.asList("Front door", "Home",
                host.app.getString(R.string.SD_NORMAL), host.app.getString(R.string.DIRECTION_NORMAL))));

        // each switch writes its item to the camera and says so
        toggle("ly_led", c -> !c.optBoolean("led_on"));
        toggle("ly_infrared", c -> c.optInt("scene") == 3);
        toggle("ly_voltage", c -> c.optBoolean("low_power_mode"));
        toggle("ly_110v", c -> c.optInt("anti_freq") == 60);

        // the direction picker: "rotated 180°" flips the camera's picture
        host.tap("ly_direction");
        assertTrue(host.top() instanceof BaseSettingActivity);
        // Row 1 of the direction picker is "rotated 180°", written as flip_angle 2.
        pick(host, 1);
        String rotated = host.app.getString(R.string.DIRECTION_180);
        assertTrue(host.waitFor(() -> TocoPlayerTest.camera().optInt("flip_angle") == 2
                && host.visibleTexts().contains(rotated), 5000));
    }

    private void toggle(String row, Predicate<JSONObject> written) throws Exception {
        // Clears earlier toasts so the previous row's saved toast cannot satisfy this row's wait.
        ShadowToast.reset();
        host.find(row).findViewById(R.id.toggle_btn).performClick();
        String saved = host.app.getString(R.string.PWD_OK_2);
        // The row name is the failure message, which tells which switch did not write.
        assertTrue(row, host.waitFor(() -> written.test(TocoPlayerTest.camera())
                && saved.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Picks a row of the list picker on screen and goes back with it.
     */
    static void pick(AppHost host, int row) throws Exception {
        // Every list picker reached here uses the same voice_list id.
        AdapterView<?> rows = (AdapterView<?>) host.find("voice_list");
        // The row number serves as the child index and the position, so the row must be visible
        // and the list not scrolled.
        rows.performItemClick(rows.getChildAt(row), row, row);
        // Going back is what returns the choice to the settings screen.
        host.back();
    }

    /**
     * Main screen -> the TOCO camera -> its options, with the camera's config read (its time zone shown).
     */
    static AppHost openSettings() throws Exception {
        AppHost host = AppHost.startOnMainScreen();
        TocoPlayerTest.openPlayer(host);
        // The options icon stays disabled until the live view is ready.
        assertTrue(host.waitFor(() -> host.find("right_ico").isEnabled(), 10000));
        host.tap("right_ico");
        assertEquals(TOCOSettingActivity.class, host.top().getClass());
        // The time zone text is the sign that the camera's config has been read.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("GMT+08:00"), 10000));
        return host;
    }
}
