/*
 * Steps shared by the face, door-access and attendance tests, each working on an AppHost. It waits
 * for a screen by its simple class name, or for a visible text; both are polled for up to 30 s and
 * fail with a message naming what was found instead. It also switches the main screen's scene,
 * ticks a named face, selects a tab and scrolls the face grid to its end. Views are looked up by
 * id name through host.find, so each helper only works while the screen holding that view is on
 * top.
 */
package com.talririo.smartcall.activity.facemanager;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.MsgCidData;

/**
 * What the tests of the face, door-access and attendance screens do on them.
 */
public final class Faces {

    /**
     * Not instantiable; every helper is static.
     */
    private Faces() {
    }

    /** Switches the main screen to the office scene, where the AI devices are, as the side menu does. */
    public static void office(AppHost host) throws Exception {
        ListView devices = (ListView) host.find("home_device_list");
        // Waits, without asserting, for the device list to fill before the scene is changed.
        host.waitFor(() -> devices.getCount() > 0, 30000);
        host.tap("home_menu_btn");
        GridView scenes = (GridView) host.find("scene_grid");
        // Clicks position 1 of the scene grid with that cell's own item id, as a tap on the second
        // cell would.
        scenes.performItemClick(null, 1, scenes.getAdapter().getItemId(1));
        // Passes once any row's cid is the office device's id; the list's rows are MsgCidData.
        assertTrue(host.waitFor(() -> {
            for (int i = 0; i < devices.getCount(); i++) {
                if ("347000000001".equals(((MsgCidData) devices.getItemAtPosition(i)).cid)) {
                    return true;
                }
            }
            return false;
        }, 30000));
    }

    /** Opens a device's live view from the main screen and there the menu with this text, up to its screen. */
    public static void fromLiveView(AppHost host, String cid, int menu, String screen) throws Exception {
        host.openDevice(cid);
        // menu is a string resource id; its text is looked up and tapped on the live view.
        host.tapText(host.app.getString(menu));
        waitFor(host, screen);
    }

    /** Waits for the screen to come on top (routes open on ARouter's own thread). */
    public static void waitFor(AppHost host, String screen) throws Exception {
        // The failure message names the screen that is on top instead, for diagnosis.
        assertTrue("no " + screen + " over " + host.top(),
                host.waitFor(() -> host.top().getClass().getSimpleName().equals(screen), 30000));
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(AppHost host, String text) throws Exception {
        assertTrue("no " + text + " in " + host.visibleTexts(), host.waitFor(() -> host.visibleTexts().contains(text), 30000));
    }

    /** Ticks the check box of the face with this name in the grid on screen. */
    public static void check(AppHost host, String name) throws Exception {
        RecyclerView list = (RecyclerView) host.find("face_list");
        // Only laid-out children are searched. A face scrolled off screen is not found and nothing
        // is ticked, and every visible cell with the name is ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            TextView text = cell.findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) {
                cell.findViewById(R.id.checkbox).performClick();
            }
        }
        // Settles the looper so that the ticks' effects are applied before the caller acts.
        host.settle();
    }

    /** Selects a tab of the screen's tab bar. */
    public static void tab(AppHost host, String tabLayout, int index) throws Exception {
        ((TabLayout) host.find(tabLayout)).getTabAt(index).select();
        host.settle();
    }

    /** Scrolls the grid to its end, as a finger does, which asks for the next page. */
    public static void scrollToEnd(AppHost host) throws Exception {
        RecyclerView list = (RecyclerView) host.find("face_list");
        // A smooth scroll, as a finger makes, so the grid's scroll handling reaches the end. The
        // wait ends when the scroll is idle or after 3 s, without asserting.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        host.waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 3000);
    }
}
