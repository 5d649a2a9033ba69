/*
 * Checks who may open an access controller's door. The test starts from the device's access
 * records. It first revokes everyone so the empty page appears, then grants the persons shown on
 * the grant screen. A second grant brings the count to 26, which load as a page of 20 and the rest
 * when scrolled to the end. Removing Sam leaves 25, and that count is returned to the calling
 * screen when the list is left. grantEveryoneShown is the grant step used twice.
 */
package com.talririo.smartcall.activity.accesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Who may open an access controller's door: the authorised persons (20 a page), granting more and revoking.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessOperateTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void grantedPersonsJoinTheListAndRevokedOnesLeaveIt() throws Exception {
        host = AppHost.startOnMainScreen();
        // Reaches the device's AccessRecordActivity through the live view's access control manage
        // entry.
        Faces.fromLiveView(host, "347000000001", R.string.access_control_manage, "AccessRecordActivity");
        assertTrue(host.waitFor(() -> host.find("right_ico").isShown(), 10000));
        host.tap("right_ico");
        Faces.waitFor(host, "AccessOperateActivity");
        Faces.waitForText(host, "Cara");
        // nobody may open the door any more: the device asks for persons
        host.tap("right_btn");
        // Selecting all and deleting removes every authorised person, so the list's empty page
        // shows.
        host.tap("select_all");
        host.tap("delete");
        assertTrue(host.waitFor(() -> host.find("empty_container").isShown(), 10000));
        host.back();
        // With nobody authorised, the records page shows empty_face_container, and tapping it
        // leads to the grant screen.
        assertTrue(host.waitFor(() -> host.find("empty_face_container").isShown(), 10000));
        host.tap("empty_face_container");
        grantEveryoneShown();
        assertTrue(host.waitFor(() -> host.find("right_ico").isShown(), 10000));

        host.tap("right_ico");
        Faces.waitFor(host, "AccessOperateActivity");
        // The activity is kept in a variable because host.top() changes while the grant screen is
        // open; the same fragment's list is read again after returning.
        AccessOperateActivity authorised = (AccessOperateActivity) host.top();
        // The first page holds 20 persons, even though more have been granted.
        assertTrue(host.waitFor(() -> authorised.faceFragment.getPersonList().size() == 20, 10000));
        host.tapText("+" + host.app.getString(R.string.AI_ACCESS_CONTROL_SERVICE_ADD_FACE));
        grantEveryoneShown();

        // 26 authorised now: a page of 20, the rest when scrolled to the end
        assertTrue(host.waitFor(() -> authorised.faceFragment.getPersonList().size() == 20, 10000));
        Faces.scrollToEnd(host);
        // Scrolling to the end loads the rest: 20 plus 6 gives 26.
        assertTrue(host.waitFor(() -> authorised.faceFragment.getPersonList().size() == 26, 10000));

        host.tap("right_btn");
        // In selection mode, only Sam is picked before delete, so the list drops from 26 to 25.
        Faces.check(host, "Sam");
        host.tap("delete");
        assertTrue(host.waitFor(() -> authorised.faceFragment.getPersonList().size() == 25, 10000));
        assertFalse(host.visibleTexts().contains("Sam"));
        host.back();
        // The result intent is read with a default of 0, so a missing person_count extra fails the
        // check against 25.
        assertEquals(25, org.robolectric.Shadows.shadowOf(authorised).getResultIntent().getIntExtra("person_count", 0));
    }

    /** On the grant screen, every registered person it shows (a page) may open the door. */
    private void grantEveryoneShown() throws Exception {
        Faces.waitFor(host, "AccessOperateActivity02");
        assertTrue(host.waitFor(() -> host.find("assign_select_all").isShown(), 10000));
        host.tap("assign_select_all");
        host.tap("assign");
        // Waits until the grant screen is no longer on top, whatever activity replaces it, so the
        // caller can go on from there.
        assertTrue(host.waitFor(() -> !host.top().getClass().getSimpleName().equals("AccessOperateActivity02"), 10000));
    }
}
