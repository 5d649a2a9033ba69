/*
 * Pushes a device property sync from the server and checks that the app applies its values and
 * notifies observers. The test waits for the login and the initial battery value of 100 before
 * registering the counter, so only announcements caused by this push are counted.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.DevicePropsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DevicePropSyncTest {

    private static final String CID = "210000000001";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aSyncIsAnnouncedEvenWhenItsLastValueIsOneTheAppIgnores() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        DevicePropsManager devices = DevicePropsManager.getInstance();
        assertTrue(AppHost.waitUntil(() -> devices.getCidDataByCid(CID) != null
                && devices.getCidDataByCid(CID).battery == 100, 20000));
        // Counts observer callbacks. The observer is added only after the initial data has
        // settled.
        AtomicInteger announced = new AtomicInteger();
        devices.addObserver(announced::incrementAndGet);

        // A sync with mId 20211 for the device itself, as both caller and callee. Its list ends
        // with the 513 entry, which the test name treats as a value the app ignores; the
        // announcement must still happen.
        DP.ReceivedDP sync = new DP.ReceivedDP();
        sync.mId = 20211;
        sync.caller = CID;
        sync.callee = CID;
        sync.list = Arrays.asList(new DP.DPMsg(206, System.currentTimeMillis(), MsgPackUtils.pack(55)),
                new DP.DPMsg(513, System.currentTimeMillis(), MsgPackUtils.pack(1)));
        host.server.push(AppHost.ACCOUNT, MsgPackUtils.pack(sync));

        MsgCidData camera = devices.getCidDataByCid(CID);
        // Battery moving from 100 to 55 shows that the 206 entry was applied to the held device
        // object.
        assertTrue(AppHost.waitUntil(() -> camera.battery == 55, 10000));
        assertTrue(AppHost.waitUntil(() -> announced.get() > 0, 2000));
        // The raw property map also holds the new value under 206.
        assertEquals(55, devices.getPropMap(CID).get(206));
    }
}
