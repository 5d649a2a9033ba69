/*
 * Runs four refusals in sequence on one AppHost, mostly on different cameras. The count helper
 * tallies the frames the server has received by message id, so a zero count shows that no set
 * request went out. The lost-session case must come last, because stopping the server ends the
 * session every earlier case needs.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.widget.ConfigItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * What the settings refuse before anything is sent: a value out of range, an empty name, a camera off the LAN, a change
 * without a session.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aWrongValueAnEmptyNameACameraOffTheLanAndALostSessionSendNothing() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));

        // a temperature threshold outside 30-43 °C: the editor says so and stays
        SettingsSteps.open(host, "148000000002");
        host.tap("temperature_range");
        host.type("device_edit", "50");
        host.back();
        // 50 lies outside 30-43, so going back keeps the editor on top and shows
        // VALUE_OUT_OF_RANGE.
        assertTrue(host.top() instanceof BaseSettingEditActivity);
        assertEquals(host.app.getString(R.string.VALUE_OUT_OF_RANGE), ShadowToast.getTextOfLatestToast());
        // "." is no number: the same
        ShadowToast.reset();
        host.type("device_edit", ".");
        host.back();
        assertTrue(host.top() instanceof BaseSettingEditActivity);
        assertEquals(host.app.getString(R.string.VALUE_OUT_OF_RANGE), ShadowToast.getTextOfLatestToast());
        // Back is refused, so the editor is finished directly. The stored threshold must still be
        // the seeded 37.3.
        host.top().finish();
        host.settle();
        assertEquals(37.3f, MsgPackUtils.unpackFloat(host.server.dp("148000000002", 555)), 0.01f);

        // an empty name: the rename dialog stays open
        host.back();
        SettingsSteps.open(host, "210000000001");
        host.tap("ly_alias");
        // A name that is a single space counts as empty.
        host.type("rename_input", " ");
        host.tap("confirm");
        assertTrue(AppHost.shownDialog() != null);
        AppHost.shownDialog().dismiss();
        // The server must have received no rename request 1020.
        assertEquals(0, count(1020));

        // a camera that is not on the phone's LAN: no answer to the ping, a hint names its network
        host.back();
        SettingsSteps.open(host, "170000000001");
        host.tap("ly_wifi");
        String hint = host.app.getString(R.string.setwifi_check1, "OfficeWifi");
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(hint), 10000));
        AppHost.shownDialog().dismiss();

        // no session: the switch says "no network" and nothing goes out
        host.server.stop();
        // The login flag is awaited as false before the tap, so the switch is clicked while logged
        // out.
        assertTrue(host.waitFor(() -> !MyApp.getIsLogin(), 10000));
        ((ConfigItemLayout) host.find("ly_led")).tb.performClick();
        // endsWith allows for text placed before GLOBAL_NO_NETWORK in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(host.app.getString(R.string.GLOBAL_NO_NETWORK)));
        assertEquals(0, count(1056));
    }

    /**
     * Counts the received frames whose MsgPack message id equals msgId, giving 0 when none do.
     */
    private int count(int msgId) {
        int n = 0;
        for (byte[] frame : host.server.received()) {
            n += MsgPackUtils.readMsgId(frame) == msgId ? 1 : 0;
        }
        return n;
    }
}
