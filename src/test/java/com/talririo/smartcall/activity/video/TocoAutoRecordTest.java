/*
 * Checks the TOCO camera's auto-record length picker. The screen is opened from the camera's
 * settings. The row matching the camera's current rec_on value carries a check mark. Picking 30 s
 * and going back must write rec_on 30 to the camera config and show the saved toast, and the user
 * must land back on TOCOSettingActivity.
 */
package com.talririo.smartcall.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TocoAutoRecordTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void picksTheRecordingLengthOfTheCamera() throws Exception {
        host = TocoSettingTest.openSettings();
        host.tap("ly_auto_record");
        assertTrue(host.top() instanceof TOCOAutoRecordSettingActivity);
        // the camera records 15 s clips: that row is checked
        assertNotNull(check("item_record_15s"));
        assertNull(check("item_record_30s"));

        // The check mark moves at once, before anything is saved.
        host.tap("item_record_30s");
        assertNull(check("item_record_15s"));
        // Leaving the picker is what saves the choice.
        host.back();
        String saved = host.app.getString(R.string.PWD_OK_2);
        // Both the config write and the saved toast must be seen in the same poll.
        assertTrue(host.waitFor(() -> TocoPlayerTest.camera().optInt("rec_on") == 30
                && saved.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(TOCOSettingActivity.class, host.top().getClass());
    }

    /**
     * getCompoundDrawables() orders left, top, right, bottom, so index 2 is the right-hand check
     * mark, or null on unchecked rows.
     */
    private Object check(String row) {
        return ((TextView) host.find(row)).getCompoundDrawables()[2];
    }
}
