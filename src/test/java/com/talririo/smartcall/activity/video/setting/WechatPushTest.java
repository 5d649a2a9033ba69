/*
 * Runs under a zh-CN resource qualifier and opens the doorbell's settings while the account info
 * is still uncached. It checks that the WeChat push row shows, turns checked, and can be switched
 * off, with the server storing false under dp 523.
 */
package com.talririo.smartcall.activity.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat push switch shows on a phone set to zh-CN, for a model that offers it (the doorbell),
 * also on the first settings screen, before the account's info is cached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WechatPushTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theBoundAccountTurnsTheDoorbellsWechatPushOff() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        // the first settings screen: the account's info (1025, its WeChat binding) is not cached yet
        assertNull(CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY()));
        SettingsSteps.open(host, "650000000001");
        ConfigItemLayout push = (ConfigItemLayout) host.find("cil_wechat_recv");
        // The row is asserted shown before any wait, which covers the uncached case.
        assertTrue(push.isShown());
        // The row becomes checked only once the server's data has arrived, hence the wait.
        assertTrue(host.waitFor(push::isChecked, 10000));
        assertTrue(host.find("cil_change_wechat").isShown());
        push.tb.performClick();
        assertTrue(host.waitFor(() -> host.app.getString(R.string.PWD_OK_2).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the toggle, dp 523 must unpack to false.
        assertEquals(false, MsgPackUtils.unpackBoolean(host.server.dp("650000000001", 523)));
    }
}
