/*
 * Test helpers that reach a device's messages the way a user does and read the message list off
 * the screen. Every lookup goes through shown(), which searches only views that are currently
 * shown, so hidden tabs never answer. rows() gives the adapter's data, and row() scrolls a message
 * into view and returns its bound row. Pauses are waitFor calls on a condition that never holds.
 */
package com.talririo.smartcall.activity.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.adapter.MessageDetailsAdapter;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.entity.msg.MsgCidData;

import java.util.List;

/**
 * The way to a device's messages (a push, its notification, the device's row of the message centre) and the
 * message list on screen.
 */
final class Messages {

    /**
     * Cids of seeded devices. LIVING_ROOM and HALL hold the same strings as LivePlayTest.CID and
     * PanoramaTest's HALL, so change them together.
     */
    static final String LIVING_ROOM = "210000000001";
    static final String CAFE = "130000000002";
    static final String HALL = "520000000001";

    private Messages() {
    }

    /** A push arrives, its notification opens the message centre, the device's row its messages. */
    static void open(AppHost host, String cid) throws Exception {
        host.push("New messages");
        host.tapNotification();
        // The centre lists devices by alias, so the cid is mapped to its alias to find the row; if
        // nothing matches, an AssertionError names the cid.
        ListView devices = (ListView) host.find("lv_message_devices");
        for (int i = 0; i < devices.getCount(); i++) {
            MsgCidData device = com.talririo.smartcall.utils.DevicePropsManager.getInstance().getCidDataByCid(cid);
            if (devices.getItemAtPosition(i).equals(device.alias)) {
                // The position also serves as the item id.
                devices.performItemClick(devices.getChildAt(i), i, i);
                // settle lets the messages screen start before the caller looks at it.
                host.settle();
                return;
            }
        }
        throw new AssertionError("no device " + cid);
    }

    /** The cafe camera's face messages, past the first visit's guide. */
    static void openFaces(AppHost host) throws Exception {
        open(host, CAFE);
        host.tap("face_rb");
        // The face tab shows its guide on the first visit, and the guide has to be dismissed
        // before the tab's controls can be tapped.
        host.tapText("Got it");
    }

    /** In delete mode, the message with this version ticked and deleted. */
    static void delete(AppHost host, long version) throws Exception {
        // Order matters: delete mode must be on for the row's checkbox to exist, and the last tap
        // confirms the deletion.
        host.tap("right_btn");
        ((android.widget.CheckBox) row(host, version).findViewById(com.talririo.jiafeigou.R.id.select)).performClick();
        host.tap("delete");
        host.tap("del");
    }

    /** The shown view of this id (of the shown tab), null when none shows. */
    static View shown(AppHost host, String idName) {
        // The id is resolved by name at run time from the app's resources, so callers pass layout
        // id names as strings.
        int id = host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName());
        return shown(host.top().getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // The search goes depth first with children in order, and the first shown match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the shown message list (none while it does not show). */
    static List<MessageMapper.DPHeader> rows(AppHost host) {
        RecyclerView list = (RecyclerView) shown(host, "message_list");
        // An empty list, rather than null, comes back while the list is hidden or not yet
        // inflated, so waitFor conditions can keep polling without failing.
        return list == null ? java.util.Collections.emptyList() : ((MessageDetailsAdapter) list.getAdapter()).getData();
    }

    /** Scrolls the shown message list to its last row, which asks for the next page. */
    static void scrollToEnd(AppHost host) throws Exception {
        RecyclerView list = (RecyclerView) shown(host, "message_list");
        // The list must be shown and must hold rows. Binding the last row is what requests the
        // next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A fixed 600 ms pause, because the condition never holds; callers poll the count
        // afterwards.
        host.waitFor(() -> false, 600);
    }

    /** The shown row of the message with this version. */
    static View row(AppHost host, long version) throws Exception {
        RecyclerView list = (RecyclerView) shown(host, "message_list");
        List<MessageMapper.DPHeader> rows = rows(host);
        for (int i = 0; i < rows.size(); i++) {
            // Tests use the version as each message's key.
            if (rows.get(i).version == version) {
                list.scrollToPosition(i);
                // The scroll needs a layout pass before the row's view exists; findViewByPosition
                // still returns null if the row was not laid out.
                host.waitFor(() -> false, 400);
                return list.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError("no message " + version);
    }
}
