/*
 * Drives the face information screen against the app host's simulated backend and checks each
 * action through a toast, a view's text, the screen on top or a fresh visitor list. It fetches the
 * device's visitors with the same presenter call the grid uses. It opens the starred person and
 * two strangers on the screen. The helper open launches the screen with a person id or a face id,
 * depending on the visitor's type, and waits until the picture is drawn. visitors() is asked again
 * after every change, so each check reads the server's current state rather than the list taken at
 * the start.
 */
package com.talririo.smartcall.activity.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.facemanager.Faces;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.oss.entity.OssState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A face an access controller saw, as its AI messages open it: a known person starred off and renamed, their big
 * picture; a stranger remembered (a picture with a face) or not (a plain one), and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceInformationTest {

    /**
     * The device id that every fetch and launch here is scoped to; visitors() sets it on the
     * shared OssState before each request.
     */
    private static final String CID = "347000000001";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aPersonIsChangedAndAStrangerRememberedOrDeleted() throws Exception {
        host = AppHost.startOnMainScreen();
        Activity main = host.top();
        // The list taken before any change. The strangers are later picked from it by face id, so
        // a changed order in later lists cannot make the test open the wrong face.
        List<MessageMapper.Visitor> seen = visitors();
        // Ann (starred, first), then the strangers and Ben, each by their last visit
        MessageMapper.Visitor ann = seen.get(0);
        assertEquals("Ann", ann.personName);

        // Opened as a known person, so the screen gets the person id and stranger is false.
        open(main, ann);
        assertEquals("Ann", host.text("user_alias"));
        // Flipping the attention toggle unstars the person. The server's acceptance shows as the
        // PWD_OK_2 toast, which toast() compares by text.
        host.find("user_attention").findViewById(R.id.toggle_btn).performClick();
        assertTrue(host.waitFor(() -> toast(R.string.PWD_OK_2), 10000));
        host.tap("user_name");
        host.type("nickname", "Anna");
        // The rename is sent only when FINISHED is tapped. The alias view is polled because it
        // updates after the server replies.
        host.tapText(host.app.getString(R.string.FINISHED));
        assertTrue(host.waitFor(() -> "Anna".equals(host.text("user_alias")), 10000));
        // Tapping the picture opens the large view, whose root_view must exist; the two backs then
        // return to the main screen.
        host.tap("user_picture");
        assertNotNull(host.find("root_view"));
        host.back();
        host.back();
        // A fresh list shows the first visitor is no longer starred and that the new name was
        // kept.
        assertFalse(visitors().get(0).star);
        assertTrue(visitors().stream().anyMatch(v -> "Anna".equals(v.personName)));

        // Remembering f2 must fail with the unregistered_remember_failed toast, and no
        // registration screen opens.
        open(main, stranger(seen, "f2"));
        host.tap("remember_person");
        assertTrue(host.waitFor(() -> toast(R.string.unregistered_remember_failed), 10000));
        host.back();

        open(main, stranger(seen, "f1"));
        host.tap("remember_person");
        // For f1 a picker (the view with id data) appears. Confirming it opens registration with
        // ACQUAINTANCE set and a non-empty picture path.
        assertTrue(host.waitFor(() -> host.find("data") != null, 10000));
        host.tap("confirm");
        Faces.waitFor(host, "RegisterFaceActivity");
        assertTrue(host.top().getIntent().getBooleanExtra("ACQUAINTANCE", false));
        assertTrue(host.top().getIntent().getStringExtra("PICTURE_PATH").length() > 0);
        host.back();

        // Deleting the stranger closes the information screen back to the main screen. The next
        // list holds no visitor whose first face is f1.
        host.tap("delete");
        host.tapText(host.app.getString(R.string.DELETE));
        assertTrue(host.waitFor(() -> toast(R.string.DELETED_SUC), 10000));
        assertEquals(main, host.top());
        assertTrue(visitors().stream().noneMatch(v -> v.detailList.get(0).faceId.equals("f1")));
    }

    /** Opens the face's information as the AI face grid does. */
    private void open(Activity from, MessageMapper.Visitor visitor) throws Exception {
        // Only the first detail of a visitor is used; its picture URL and storage type are handed
        // to the screen.
        MessageMapper.VisitorDetail face = visitor.detailList.get(0);
        // objectType 1 marks a known person, identified by personId. Any other value is treated as
        // a stranger, identified by the face id.
        boolean stranger = visitor.objectType != 1;
        FaceInformationActivity.launch(from, CID, stranger ? face.faceId : visitor.personId, stranger, face.imgUrl,
                face.ossType, visitor.personName, visitor.star);
        // The activity is started from the test's thread, so the looper is settled before waiting
        // for it to come on top.
        host.settle();
        Faces.waitFor(host, "FaceInformationActivity");
        // the picture shows
        assertTrue(host.waitFor(() -> ((ImageView) host.find("user_picture")).getDrawable() != null, 10000));
    }

    private static MessageMapper.Visitor stranger(List<MessageMapper.Visitor> seen, String face) {
        // Matches on the first detail's face id only, and throws NoSuchElementException if no
        // visitor has it.
        return seen.stream().filter(v -> v.detailList.get(0).faceId.equals(face)).findFirst().get();
    }

    private boolean toast(int text) {
        // String.valueOf turns a missing toast (null) into the text "null", so the check returns
        // false instead of throwing.
        return host.app.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** The device's visitors, as the AI face grid asks for them. */
    private List<MessageMapper.Visitor> visitors() throws Exception {
        OssState state = OssState.getInstance();
        state.setCid(CID);
        List<MessageMapper.VisitorList> reply = new ArrayList<>();
        // The callback only adds the reply to a list, which the wait below polls. Only the first
        // reply's dataList is returned.
        new FaceOperationPresenter(state).getVisitorList(-1, 0, true, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onVisitorListReady(MessageMapper.VisitorList list, boolean fuzzySearch) {
                reply.add(list);
            }
        });
        assertTrue(host.waitFor(() -> !reply.isEmpty(), 10000));
        return reply.get(0).dataList;
    }
}
