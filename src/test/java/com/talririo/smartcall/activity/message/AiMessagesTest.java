/*
 * Opens the faces tab of the AI messages and checks that sightings are listed with the newest
 * first. It checks that scrolling to the end keeps the registered clip players, and that the
 * registered-faces tab orders the faces and filters by the chosen one. From a face's menu it opens
 * that face's details, then rebuilds the screen from its saved state. names() reads the shown rows
 * through the Messages helpers, keeps only those with msgId 526, and decodes each one's first
 * person's name.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.ai.FaceInformationActivity;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.widget.PlayerControl;
import com.talririo.smartcall.widget.SmartPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AiMessagesTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theFacesTabListsSightingsAndEachRegisteredFacesOwn() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.openFaces(host);
        assertTrue(host.top() instanceof AiMessageDetailsActivity);
        // every sighting of the camera, newest first: Alice at 36.5 degrees, Bob
        assertTrue(host.waitFor(() -> names().size() > 1, 5000));
        assertEquals("Alice", names().get(0));
        assertEquals("Bob", names().get(1));
        assertTrue(host.visibleTexts().contains("(Temperature:36.5℃)"));
        // scrolled to its end, the list asks for the next page: the clip players in view keep playing
        RecyclerView list = (RecyclerView) host.find("message_list");
        // Registers one player per adapter position, then rebinds every row so the rows can see
        // those players.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            PlayerControl.getInstance().addPlayer(i, new SmartPlayer(host.top()));
        }
        list.getAdapter().notifyDataSetChanged();
        // Scrolls one pixel at a time until the list cannot move further down, which reaches its
        // last row.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 1);
        }
        // The check is that players remain registered after the page load, not which ones.
        assertFalse(PlayerControl.getInstance().playMap.isEmpty());

        // the registered faces, starred first; the first one's sightings
        ((TabLayout) host.find("tab_layout")).getTabAt(1).select();
        // Waits for both the face strip and the sightings list; four sightings are expected on
        // this tab.
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Bob") && names().size() == 4, 5000));
        assertTrue(host.visibleTexts().indexOf("Alice") < host.visibleTexts().indexOf("Bob"));
        RecyclerView faces = (RecyclerView) Messages.shown(host, "aiface_figure_list");
        // Selecting this face narrows the sightings to two, the second of them Bob's.
        faces.getChildAt(1).performClick();
        assertTrue(host.waitFor(() -> names().size() == 2 && names().get(1).equals("Bob"), 5000));

        // the selected face again: its menu, and from it the face's details
        faces.getChildAt(1).performClick();
        host.settle();
        host.tap("detail");
        assertTrue(host.top() instanceof FaceInformationActivity);
        // The details screen receives the face's operation id as an intent extra.
        assertEquals("P2", host.top().getIntent().getStringExtra("operation_id"));

        // the screen made again from its saved state shows the tab fragments it restored
        host.back();
        // Saves the current activity's state into a bundle, then builds a second instance with the
        // same intent and takes it through creation to resume using that bundle.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(host.top(), state);
        ActivityController<AiMessageDetailsActivity> again =
                Robolectric.buildActivity(AiMessageDetailsActivity.class, host.top().getIntent()).setup(state);
        host.settle();
        assertTrue(again.get().getCurrentFragment().isAdded());
        // Takes the rebuilt activity through pause, stop and destroy so it does not outlive the
        // test.
        again.pause().stop().destroy();
    }

    /** The names in the listed face sightings. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (MessageMapper.DPHeader row : Messages.rows(host)) {
            if (row.msgId != 526) {
                continue;
            }
            // Only the first person of each sighting is read.
            MessageMapper.DPCameraAIWarmMsg sighting = new MessageMapper.DPCameraAIWarmMsg();
            sighting.unpack(MsgPackUtils.unpackValue(row.bytes));
            names.add(sighting.persons.get(0).name);
        }
        return names;
    }
}
