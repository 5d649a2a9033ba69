/*
 * Checks that PreferenceUtil's setters and getters pair up even where their names differ, and that
 * the IP it saves is the one OEM reads. Before each test, AppContext is initialised with the
 * Robolectric application.
 */
package com.talririo.smartcall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talririo.smart.base.OEM;
import com.talririo.smart.base.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.INSTANCE.init(app);
    }

    @Test
    public void serverIpSavedByTheAppIsTheOneTheHttpLayerReads() {
        PreferenceUtil.setIP(app, "10.1.2.3");
        // Two readers, OEM and PreferenceUtil, must both see the value that the one setter wrote.
        assertEquals("10.1.2.3", new OEM().getIP(app));
        assertEquals("10.1.2.3", PreferenceUtil.getIP(app));
    }

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
        // The setter and getter names differ (PSW and PWD, First and Fist), so each pair checks
        // that they share a key.
        PreferenceUtil.setUnencodePSW(app, "secret");
        assertEquals("secret", PreferenceUtil.getUnencodePWD(app));

        PreferenceUtil.setFirstWechatRecv(app, false);
        assertFalse(PreferenceUtil.getFistWeChatRecv(app));

        PreferenceUtil.updateFirmwareUpgradeContent(app, "cid1", "{\"v\":1}");
        assertEquals("{\"v\":1}", PreferenceUtil.getFirmwareUpgradeContent(app, "cid1"));
        // A cid with nothing saved reads as an empty string, not null.
        assertEquals("", PreferenceUtil.getFirmwareUpgradeContent(app, "cid2"));

        // The point flag for an id starts false and, once set, stays readable without a Context.
        assertFalse(PreferenceUtil.isShowPointById("a1"));
        PreferenceUtil.showPointForId("a1");
        assertTrue(PreferenceUtil.isShowPointById("a1"));

        assertFalse(PreferenceUtil.getIsNeedUpgrade(app));
        PreferenceUtil.showUpgrade(app);
        assertTrue(PreferenceUtil.getIsNeedUpgrade(app));

        assertTrue(PreferenceUtil.needShowFirmwareUpgrade(app, "cid1"));
        PreferenceUtil.updateFirmwareNotify(app, "cid1");
        // updateFirmwareNotify clears the notice only for the cid it is given.
        assertFalse(PreferenceUtil.needShowFirmwareUpgrade(app, "cid1"));
    }
}
