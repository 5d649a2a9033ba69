/*
 * Checks that an account with no recorded area can set one from the face manager's tip, and that a
 * second change is then refused. Before the host starts, the seed is edited so the server begins
 * with modifyTimes -1 and areaChangeLimit 0. The test goes from the side menu to the face screen,
 * picks the first area and confirms, then opens the area screen directly for a second attempt with
 * another area.
 */
package com.talririo.smartcall.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.FaceManagerActivity;
import com.talririo.smartcall.utils.AreaListUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AreaSettingTest {

    /**
     * Started inside the test with the seed it needs; tearDown stops it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theAccountsAreaIsSetFromTheFaceScreensTipOnceWithinItsLimit() throws Exception {
        // an account whose area the server has no record of (no count of changes yet), whose first setting is its
        // last allowed change
        host = AppHost.startOnMainScreen(AppHost.seedWith("seed-no-area", seed -> seed
                .replaceFirst("\"modifyTimes\": 0", "\"modifyTimes\": -1").replaceFirst("\"areaChangeLimit\": 1", "\"areaChangeLimit\": 0")));
        host.tap("home_menu_btn");
        host.tap("face_manager");
        assertTrue(host.top() instanceof FaceManagerActivity);
        // The tip appears only after a delay, so the test waits for it instead of checking at
        // once.
        assertTrue(host.waitFor(() -> host.find("set_language_tips").isShown(), 10000));
        host.tap("setting");
        assertTrue(host.top() instanceof AreaSettingActivity);
        host.tapText(AreaListUtils.getAreaList().get(0).text);
        host.tap("right_btn");
        host.tapText(host.app.getString(R.string.OK));
        String saved = host.app.getString(R.string.PWD_OK_2);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling until the
        // saved message is the latest toast.
        assertTrue(host.waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(host.top() instanceof FaceManagerActivity);

        // one more change is over the limit
        host.start(new Intent(host.app, AreaSettingActivity.class).putExtra(AreaSettingActivity.BEHAVIOR, AreaSettingActivity.BEHAVIOR_SETTING), -1);
        host.tapText(AreaListUtils.getAreaList().get(1).text);
        host.tap("right_btn");
        host.tapText(host.app.getString(R.string.OK));
        String limit = host.app.getString(R.string.UNABLE_TO_SWITCH_AREA);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(limit), 10000));
    }
}
