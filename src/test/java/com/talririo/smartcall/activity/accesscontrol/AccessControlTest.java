/*
 * Walks the side menu's device pickers. With the starting seed, the access entry shows its empty
 * page and no-device text. After Faces.office, the attendance entry lists one device, Reception,
 * which opens KaoqinActivity. Registering a face lists the account's AI devices; ticking the first
 * two rows and going on passes their cids to RegisterFaceActivity in list order.
 */
package com.talririo.smartcall.activity.accesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Picking a device for a service from the side menu: the enabled scene's door-access and attendance devices, and the
 * AI devices to register a face on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void eachServiceListsItsDevices() throws Exception {
        host = AppHost.startOnMainScreen();
        // the home scene has no access controller
        host.tap("home_menu_btn");
        host.tap("access_control");
        assertTrue(host.find("empty_access_container").isShown());
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.AI_ACCESS_CONTROL_SERVICE_NO_DEVICE_SUPORT)));
        host.back();

        Faces.office(host);
        host.tap("home_menu_btn");
        host.tap("kaoqin_control");
        assertEquals(1, ((RecyclerView) host.find("rv_list")).getAdapter().getItemCount());
        host.tapText("Reception");
        Faces.waitFor(host, "KaoqinActivity");
        // One back leaves the device's page and one leaves the device list, so the main screen's
        // menu can be opened next.
        host.back();
        host.back();

        // registering a face: the account's AI devices
        host.tap("home_menu_btn");
        host.tap("face_manager");
        Faces.waitForText(host, "Ann");
        host.tap("register_face");
        Faces.waitFor(host, "AccessControlActivity");
        Faces.waitForText(host, "Front gate");
        assertTrue(host.visibleTexts().contains("Reception"));
        // right_btn is tapped before the rows' checkboxes are clicked.
        host.tap("right_btn");
        RecyclerView devices = (RecyclerView) host.find("rv_list");
        // getChildAt counts the rows on screen, so both devices must be laid out; their row order
        // sets the order of the cid list checked below.
        for (int i = 0; i < 2; i++) {
            devices.getChildAt(i).findViewById(R.id.checkbox).performClick();
        }
        host.tap("next_btn");
        Faces.waitFor(host, "RegisterFaceActivity");
        // The cid extra lists the two ticked devices in the order they were ticked.
        assertEquals(Arrays.asList("347000000001", "361000000001"), host.top().getIntent().getStringArrayListExtra("cid"));
    }
}
