package com.talririo.smartcall.activity.facemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The face library from the side menu: the registered persons' grid with the tab counts, and deleting faces.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLibraryTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theLibraryListsThePersonsAndDeletesTheCheckedOnes() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_menu_btn");
        host.tap("face_manager");
        Faces.waitForText(host, "Registered(23)");
        assertTrue(host.visibleTexts().containsAll(java.util.Arrays.asList("Blacklist(2)", "Whitelist(0)", "Ann", "Ben")));

        host.tap("right_btn");
        Faces.check(host, "Ben");
        host.tap("delete");
        Faces.waitForText(host, "Registered(22)");
        assertFalse(host.visibleTexts().contains("Ben"));
    }
}
