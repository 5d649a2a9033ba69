/*
 * Starts the app without logging in and sees the device attribute table at version 1. It then
 * publishes version 2 on the server, logs in, opens the main screen, and checks that version 2 is
 * loaded and written to a file.
 */
package com.talririo.smartcall.idletask;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.DeviceParamUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AttributeTableTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theMainScreenLoadsANewerAttributeTableFromTheServerAndKeepsIt() throws Exception {
        host = AppHost.start();
        assertTrue(AppHost.waitUntil(() -> "1".equals(DeviceParamUtil.getPropertiesVersion()), 10000));
        // the server has published version 2 of the device table
        host.server.cloud().setAttributeVersion(0, "2");
        // The newer version is set before the account is saved and the app pointed at the server,
        // so the check after login can find 2.
        host.saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));
        host.start(new Intent(host.app, MyVideos.class), -1);

        // This wait has the same 20000 limit as the login.
        assertTrue(host.waitFor(() -> "2".equals(DeviceParamUtil.getPropertiesVersion()), 20000));
        // kept for the next start
        assertTrue(new File(host.app.getFilesDir(), "attribute_table.json").isFile());
        // After the switch to version 2, the lookup for 4 must answer true.
        assertTrue(DeviceParamUtil.hasCloudStorage(4));
    }
}
