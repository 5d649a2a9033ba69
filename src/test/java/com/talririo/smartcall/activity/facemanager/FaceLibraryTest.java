/*
 * Opens the face library from the side menu and checks that the tab titles carry counts (26
 * registered, 3 blacklist, 0 whitelist) and that the first names show. It then enters selection,
 * ticks one person, deletes, and sees the registered count drop to 25. It ends with search: a
 * partial name submitted through the keyboard's search action narrows the grid to matching
 * persons.
 */
package com.talririo.smartcall.activity.facemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The face library from the side menu: the registered persons' grid with the tab counts, deleting faces, and
 * searching.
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
        Faces.waitForText(host, "Registered(26)");
        assertTrue(host.visibleTexts().containsAll(java.util.Arrays.asList("Blacklist(3)", "Whitelist(0)", "Ann", "Ben")));

        // right_btn puts the grid into selection, so the check boxes can be ticked.
        host.tap("right_btn");
        Faces.check(host, "Ben");
        host.tap("delete");
        Faces.waitForText(host, "Registered(25)");
        // The deleted name must be gone, not only the count lowered.
        assertFalse(host.visibleTexts().contains("Ben"));

        // the library's search finds persons by part of their name
        host.tap("search_view");
        host.type("search_input", "Gi");
        ((TextView) host.find("search_input")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Faces.waitForText(host, "Gia");
        // A non-matching name disappearing shows that the grid was filtered, not just extended.
        assertFalse(host.visibleTexts().contains("Ann"));
    }
}
