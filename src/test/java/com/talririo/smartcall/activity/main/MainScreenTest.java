/*
 * Checks that picking another scene in the side menu's grid makes the main screen load that
 * scene's devices in place of the first scene's. "Living room" goes, and "Hall", "Office" and
 * "Doorbell" appear. The server holds two scenes, so the grid has three cells.
 */
package com.talririo.smartcall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchingSceneAsksTheServerAndShowsTheNewScenesDevices() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Living room"), 10000));
        assertTrue(host.visibleTexts().contains("Home"));

        host.tap("home_menu_btn");
        GridView scenes = (GridView) host.find("scene_grid");
        // the grid holds the two scenes and the "add scene" cell
        assertEquals(3, scenes.getAdapter().getCount());
        // Position 1 is the second scene. No row view is passed, only the position and the
        // adapter's id for it, which reach the grid's item click listener.
        scenes.performItemClick(null, 1, scenes.getAdapter().getItemId(1));

        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Hall"), 10000));
        assertTrue(host.visibleTexts().contains("Office"));
        assertTrue(host.visibleTexts().contains("Doorbell"));
        assertFalse(host.visibleTexts().contains("Living room"));
    }
}
