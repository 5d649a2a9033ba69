/*
 * Searches from the door access search box over the account's scenes and devices. It checks the
 * rows for a scene key, a key that matches both kinds, a key with no match, and a cid key. It then
 * checks that "view all" opens a new device-only search, and that a scene row switches the main
 * screen to that scene. search types a key and fires the keyboard's search action. results reads
 * the rows from the texts below the search bar.
 */
package com.talririo.smartcall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.accesscontrol.AccessControlActivity;
import com.talririo.smartcall.utils.DevicePropsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void findsScenesByNameAndDevicesByAliasOrCidOverTheAccountsScenes() throws Exception {
        // The account is saved and the app pointed at the test server before any screen opens. The
        // wait then holds until both scenes are in DevicePropsManager.
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(() -> DevicePropsManager.getInstance().getSceneDataList().size() == 2, 20000));
        // MyVideos starts only once the scenes are loaded, so its side menu has them.
        host.start(new Intent(host.app, MyVideos.class), -1);
        // side menu -> door access -> its search box
        host.tap("home_menu_btn");
        host.tap("access_control");
        assertTrue(host.top() instanceof AccessControlActivity);
        host.tap("search_view");
        assertTrue(host.top() instanceof SearchActivity);

        // a scene name: the scene row with its device count, no device matches the key
        search("Office");
        // The scene row gives its name and then the device count, formatted with "11".
        assertEquals(Arrays.asList("Office", host.app.getString(R.string.result_page_device, "11")), results());
        assertFalse(host.find("empty_tips").isShown());

        // both kinds at once, scenes first, devices of every scene by alias, three rows and "view all";
        // matching is case-sensitive ("Office" and "Hall" have no "o")
        search("o");
        assertEquals(Arrays.asList("Home", host.app.getString(R.string.result_page_device, "2"),
                "Front door", "Living room", "Doorbell", host.app.getString(R.string.results_page_view_device, "6")), results());

        // no match: only the empty state
        search("Garage");
        assertEquals(Arrays.asList(), results());
        assertTrue(host.find("empty_tips").isShown());

        // cid digits match five devices: three rows and "view all 5", which searches devices only
        search("0000000001");
        String viewAll = host.app.getString(R.string.results_page_view_device, "5");
        // Five cid matches give three device rows and a "view all" row formatted with 5.
        assertEquals(Arrays.asList("Front door", "Living room", "Hall", viewAll), results());
        SearchActivity first = (SearchActivity) host.top();
        findText(host.find("result_list"), viewAll).performClick();
        host.settle();
        // "View all" starts a second SearchActivity with the same key, leaving the first one
        // underneath for back.
        assertTrue(host.top() instanceof SearchActivity && host.top() != first);
        assertEquals("0000000001", ((EditText) host.find("search_input")).getText().toString());
        assertEquals(Arrays.asList("Front door", "Living room", "Hall", "Doorbell", "Lobby"), results());

        // a scene row opens the main screen on that scene
        host.back();
        assertTrue(host.top() == first);
        search("Office");
        View row = findText(host.find("result_list"), "Office");
        // Climbs from the matched TextView to its enclosing view with id scene_item_layout, whose
        // click is the one performed; the loop assumes such an ancestor exists.
        while (row.getId() != R.id.scene_item_layout) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.settle();
        assertTrue(host.top() instanceof MyVideos);
        // Scene id 2 becomes the enabled scene, and the main screen then shows its device Hall and
        // its name in the menu button.
        assertTrue(host.waitFor(() -> DevicePropsManager.getInstance().getEnableSceneData().scene_id == 2, 10000));
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Hall"), 5000));
        assertEquals("Office", ((MyVideos) host.top()).mMenuView.getText().toString());
    }

    private void search(String key) throws Exception {
        EditText input = (EditText) host.find("search_input");
        input.setText(key);
        // Fires the search action directly, as the keyboard would, without key events.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    /**
     * Texts of the result rows, top to bottom.
     */
    private List<String> results() {
        List<String> texts = host.visibleTexts();
        // the search bar comes first: the key and "Cancel"
        int cancel = texts.indexOf(host.app.getString(R.string.CANCEL));
        List<String> rows = new ArrayList<>(texts.subList(cancel + 1, texts.size()));
        // The empty-state message is dropped, so a search with no match yields an empty list.
        rows.remove(host.app.getString(R.string.main_search_empty));
        return rows;
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * text, or null if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
