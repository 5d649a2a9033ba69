/*
 * Deletes face messages on the faces page of the cafe camera. First one selected row goes, and the
 * list must reload with the next sighting on top. Then select all clears the list, and the server
 * must hold no 526, 527 or 222 data for the camera. deleteMode opens the top-right menu and picks
 * its delete item.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiMessageDeleteTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theSelectedFaceMessagesAndThenAllAreDeleted() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.openFaces(host);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 13, 5000));
        // Versions of the two newest rows, read before any delete, so the reload can be checked
        // against the second.
        long newest = Messages.rows(host).get(0).version;
        long next = Messages.rows(host).get(1).version;

        // the menu's delete, the newest sighting: the list loads again from the newest left
        deleteMode();
        ((CheckBox) Messages.row(host, newest).findViewById(R.id.select)).performClick();
        // Both deletes take two taps on del; both are part of the expected flow before the list
        // changes.
        host.tap("del");
        host.tap("del");
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 12 && Messages.rows(host).get(0).version == next, 5000));

        // select all: the face messages, the registered faces and the SD card notes are gone
        deleteMode();
        host.tap("del_all_msg");
        host.tap("del");
        host.tap("del");
        assertTrue(host.waitFor(() -> Messages.rows(host).isEmpty(), 5000));
        for (int id : new int[]{526, 527, 222}) {
            assertNull(host.server.dp(Messages.CAFE, id));
        }
    }

    private void deleteMode() throws Exception {
        host.tap("right_ico");
        // The menu is a PopupWindow, so it is reached as the application's latest popup and its
        // item is clicked directly.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(host.top().getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.delete_message_menu).performClick();
        host.settle();
    }
}
