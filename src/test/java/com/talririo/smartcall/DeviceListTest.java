/*
 * Checks what DevicePropsManager holds once the saved account has logged in: two scenes, the
 * enabled one with id 1 and two devices, and one camera's alias. It then waits for the camera's
 * properties, which arrive after the list. All checks wait through AppHost.waitUntil because the
 * data comes in from the server after the login.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DevicePropsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void afterLoginTheAccountsScenesDevicesAndTheirPropertiesAreHeld() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        DevicePropsManager devices = DevicePropsManager.getInstance();

        // Waiting for both scenes ensures the enabled scene and its devices are loaded before they
        // are read.
        assertTrue(AppHost.waitUntil(() -> devices.getSceneDataList().size() == 2, 20000));
        MsgSceneData enabled = devices.getEnableSceneData();
        assertEquals(1, enabled.scene_id);
        assertEquals(2, enabled.getCidDataCompat().size());
        // The camera object is captured here and polled below, so the later property update must
        // change this same object.
        MsgCidData camera = devices.getCidDataByCid("210000000001");
        assertNotNull(camera);
        assertEquals("Living room", camera.alias);
        // the device properties (20213) arrive after the list
        assertTrue(AppHost.waitUntil(() -> camera.battery == 100, 10000));
        assertEquals("HomeWifi", camera.netName);
    }
}
