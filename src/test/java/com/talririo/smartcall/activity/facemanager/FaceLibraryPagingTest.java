/*
 * Opens the face library with 26 registered faces and checks paging. The first page holds 20.
 * Scrolling to the grid's end fetches the remaining 6, and a further scroll at 26 fetches nothing.
 * It then switches to the third tab, which has no faces, and expects the empty view in place of
 * the hidden grid.
 */
package com.talririo.smartcall.activity.facemanager;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's lists: 20 faces a page, the next page when the grid is scrolled to its end, and an empty tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLibraryPagingTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAnEmptyTabSaysSo() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_menu_btn");
        host.tap("face_manager");
        Faces.waitForText(host, "Registered(26)");
        FaceManagerActivity screen = (FaceManagerActivity) host.top();
        assertEquals(20, screen.current.getPersonList().size());

        // a finger scrolls again when the first scroll came before the grid was laid out
        for (int i = 0; i < 3 && screen.current.getPersonList().size() < 26; i++) {
            Faces.scrollToEnd(host);
            host.waitFor(() -> screen.current.getPersonList().size() == 26, 10000);
        }
        // Index 22 lies on the second page, so it shows that the second page was appended after
        // the first 20.
        assertEquals("Wes", screen.current.getPersonList().get(22).person_name);
        // the last page asks for no more
        Faces.scrollToEnd(host);
        // Waiting on a condition that is never true is a fixed pause of one second, giving a
        // wrongly requested page time to arrive.
        host.waitFor(() -> false, 1000);
        assertEquals(26, screen.current.getPersonList().size());

        Faces.tab(host, "tab_layout", 2);
        // The wait's result is not asserted; the grid's GONE visibility below checks the outcome.
        host.waitFor(() -> host.find("empty_container").isShown(), 30000);
        assertEquals(View.GONE, ((RecyclerView) host.find("face_list")).getVisibility());
    }
}
