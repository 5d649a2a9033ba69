/*
 * Runs the app under Robolectric through AppHost and opens the access-record screen from a
 * device's live view via Faces.fromLiveView. It then walks the screen: the full list, the list
 * narrowed to one person after tapping a record, and the picture screen opened from a record and
 * closed by a touch. Each step polls with host.waitFor for up to ten seconds, since the lists fill
 * in asynchronously.
 */
package com.talririo.smart.plugin.ui.doorrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import com.talririo.jiafeigou.R;
import com.talririo.smart.plugin.data.bean.DoorAccess;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Door access of an access controller from its live view: who opened the door when, one person's openings and the
 * picture taken then.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorAccessTest {

    /**
     * Started in the test and stopped after it, so every run begins from the main screen.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theRecordsNarrowToAPersonAndShowThePicture() throws Exception {
        host = AppHost.startOnMainScreen();
        Faces.fromLiveView(host, "347000000001", R.string.access_control_manage, "AccessRecordActivity");
        // the records show once the device is known to have someone authorised
        assertTrue(host.waitFor(() -> host.find("door_record_list") != null, 10000));
        ListView records = (ListView) host.find("door_record_list");
        // The test data hold four records for this device.
        assertTrue(host.waitFor(() -> records.getCount() == 4, 10000));
        // newest first: Ben at 09:10 today, then Ann
        assertEquals("Ben", ((DoorAccess) records.getItemAtPosition(0)).getPerson_name());

        // Tapping the second record narrows the list to that person's two openings and shows their
        // name through the door_record_person string.
        records.performItemClick(null, 1, 1);
        assertTrue(host.waitFor(() -> records.getCount() == 2, 10000));
        assertEquals(host.app.getString(R.string.door_record_person, "Ann"), host.text("door_record_person"));
        DoorAccess opening = (DoorAccess) records.getItemAtPosition(0);
        assertEquals("Ann", opening.getPerson_name());

        // A tap in the narrowed list opens the picture screen with that record's face_url as an
        // extra.
        records.performItemClick(null, 0, 0);
        Faces.waitFor(host, "ShowPicActivity");
        assertEquals(opening.getFace_url(), host.top().getIntent().getStringExtra("face_url"));
        // A single down touch closes the picture screen; settle lets the return to the record
        // screen finish.
        host.top().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.settle();
        assertEquals("AccessRecordActivity", host.top().getClass().getSimpleName());
    }
}
