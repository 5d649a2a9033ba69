/*
 * Checks the classic way to add a device. From the add button, the connection-type list leads to
 * the model list. Picking the outdoor camera leads to its own connection choices, and choosing
 * wired opens the bind screen. Its devType must then carry what was chosen on the two screens.
 */
package com.talririo.smartcall.activity.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceMenuTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theClassicWayPicksTheModelAndThenItsConnection() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_add_btn");
        assertTrue(host.top() instanceof ChooesConnectTypeNewActivity);
        // tapItem picks the row of the list that shows this text.
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.classic_connection));
        assertTrue(host.top() instanceof AddDevTypeActivity);
        // an outdoor camera connects by wire or by its hotspot: its own choice of connection
        host.tapText(host.app.getString(R.string.Camera_Outdoor));
        assertTrue(host.top() instanceof ChooesConnectTypeActivity);
        host.tapItem("lv_select_connect_type", host.app.getString(R.string.DEVICE_WIRED_CONNECTION));
        BindDeviceActivity bind = (BindDeviceActivity) host.top();
        // The bind screen's devType must hold type 1, connect type 1 and the model's name as the
        // preset alias.
        assertEquals(1, bind.devType.getTypeId());
        assertEquals(1, bind.devType.getConnectType());
        assertEquals(host.app.getString(R.string.Camera_Outdoor), bind.devType.getPreAlias());
    }
}
