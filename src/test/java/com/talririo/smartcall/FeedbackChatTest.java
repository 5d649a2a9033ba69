/*
 * Opens the feedback chat from the side menu and checks both directions. Text the user sends shows
 * at once as a right-hand row and then reaches the server. Replies fetched by the chat's poll show
 * as left-hand rows, followed by one picture row per comma-separated picture URL. rows() turns the
 * whole adapter into labels by binding every position, so rows scrolled out of view count too.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talririo.smartcall.activity.main.FeedbackChatActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {

    /**
     * Must match the reply in the seed data, which the first poll delivers.
     */
    private static final String SEEDED_REPLY = "Thanks for your feedback, we are looking into it.";

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Side menu -> Feedback -> chat: the sent text shows as the user's bubble and reaches the server; the poll
     * brings the server's replies as left rows, one picture row per comma-separated picture. The chat doesn't
     * need the ObjectBox store (there is none on Arm).
     */
    @Test
    public void sentTextReachesTheServerAndItsRepliesArrive() throws Exception {
        host = AppHost.startOnMainScreen();
        host.tap("home_menu_btn");
        host.tap("feedback_view");
        host.tap("feedback_chat");
        assertTrue(host.top() instanceof FeedbackChatActivity);

        // the first poll goes out on opening and brings the data file's reply
        assertTrue(host.waitFor(() -> rows().contains("left: " + SEEDED_REPLY), 10000));
        host.type("chat_input", "hi");
        host.tap("send_btn");
        // The user's own row appears without waiting for the server.
        assertTrue(rows().contains("right: hi"));
        assertTrue(host.waitFor(() -> host.server.feedback(AppHost.ACCOUNT).contains("hi"), 10000));

        // the next poll, 10 s later, brings a new reply: its text and its two pictures
        host.server.addFeedbackReply(AppHost.ACCOUNT, "Could you send a photo?", 1700000100L,
                "https://img.example/1.jpg,https://img.example/2.jpg");
        assertTrue(host.waitFor(() -> rows().contains("left: Could you send a photo?"), 20000));
        // Full order check: the seeded reply, the user's text, then the new reply followed by its
        // pictures.
        assertEquals(Arrays.asList("left: " + SEEDED_REPLY, "right: hi",
                "left: Could you send a photo?", "picture", "picture"), rows());
    }

    /**
     * The chat's rows as the list shows them, top to bottom (each bound as the list binds it when scrolled
     * there): "right: text", "left: text" or "picture".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> rows() {
        RecyclerView list = (RecyclerView) host.find("chat_list");
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its view type and is bound directly, without
            // reading on-screen children.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView mine = row.findViewById(id("msg_req"));
            TextView theirs = row.findViewById(id("msg_rsp"));
            // Checked in this order: msg_req, then msg_rsp, then pic_msg_req. A row with none of
            // these views is left out of the list.
            if (mine != null) {
                rows.add("right: " + mine.getText());
            } else if (theirs != null) {
                rows.add("left: " + theirs.getText());
            } else if (row.findViewById(id("pic_msg_req")) != null) {
                rows.add("picture");
            }
        }
        return rows;
    }

    private int id(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }
}
