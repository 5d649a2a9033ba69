/*
 * Opens a person from the library and makes four changes, each confirmed by the PWD_OK_2 toast:
 * toggling attention, moving them to the whitelist with the wheel picker, renaming them, and, back
 * in the library, deleting them. Toasts are reset between steps, because each wait compares only
 * the latest toast's text and would otherwise pass on the previous step's toast. The library must
 * then show a whitelist count of 1, the new name under the third tab and, after the deletion, an
 * empty tab.
 */
package com.talririo.smartcall.activity.facemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A person of the library: star, move to another list, rename and delete, each kept by the server and shown by the
 * library.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void starMoveRenameAndDeleteReachTheLibrary() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_menu_btn");
        host.tap("face_manager");
        Faces.waitForText(host, "Ben");
        host.tapText("Ben");
        // Checked without a wait, right after tapping the name.
        assertEquals("PersonDetailActivity", host.top().getClass().getSimpleName());
        String saved = host.app.getString(R.string.PWD_OK_2);

        host.find("attention").findViewById(R.id.toggle_btn).performClick();
        assertTrue(host.waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        ShadowToast.reset();

        // to the whitelist (the third list)
        host.tap("identity_view");
        ((WheelView) host.find("data")).setCurrentItem(2);
        host.tap("confirm");
        assertTrue(host.waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // After the server accepts the move, the identity row shows the whitelist's string.
        assertEquals(host.app.getString(R.string.FACE_MANAGEMENT_WHITELIST), host.text("identity"));
        ShadowToast.reset();

        host.tap("name_view");
        host.type("nickname", "Benny");
        host.tapText(host.app.getString(R.string.FINISHED));
        assertTrue(host.waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        host.back();
        // Two backs lead from the detail screen to the library, which must show the new count.
        host.back();
        Faces.waitForText(host, "Whitelist(1)");
        // The old name is gone from the first tab because the person moved lists.
        assertFalse(host.visibleTexts().contains("Ben"));
        Faces.tab(host, "tab_layout", 2);
        Faces.waitForText(host, "Benny");

        host.tapText("Benny");
        host.tap("delete_person");
        // Deleting asks for confirmation through the DELETE text; the detail screen then closes
        // back to the library.
        host.tapText(host.app.getString(R.string.DELETE));
        Faces.waitFor(host, "FaceManagerActivity");
        // The whitelist tab is empty again, with its empty view shown.
        assertTrue(host.waitFor(() -> host.find("empty_container").isShown(), 10000));
        assertFalse(host.visibleTexts().contains("Benny"));
    }
}
