/*
 * Calls FaceOperationPresenter directly against the device's simulated faces and checks what each
 * callback delivers: the stranger list, one person's messages, the messages filtered by
 * temperature, and the effect of forgetting a stranger's face. Each helper turns an asynchronous
 * callback into a return value by adding the reply to a list and polling up to 10 s until it is
 * non-empty. The order matters: the deletion comes last, and the counts after it are compared with
 * the ones before, with two strangers dropping to one.
 */
package com.talririo.smartcall.activity.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.oss.entity.OssState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI message screens' calls on an access controller's faces: the strangers it saw, one person's messages, the
 * feverish ones, and forgetting a stranger's face.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceOperationTest {

    private AppHost host;
    /**
     * Built after the host has started and the shared state carries the device id, so every
     * presenter call targets that device.
     */
    private FaceOperationPresenter presenter;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void visitorsAndTheirMessagesComeFromTheDevicesFaces() throws Exception {
        host = AppHost.startOnMainScreen();
        OssState state = OssState.getInstance();
        state.setCid("347000000001");
        presenter = new FaceOperationPresenter(state);

        // Type 0 returns the two strangers, with f2 first.
        List<MessageMapper.Visitor> strangers = visitors(0);
        assertEquals(2, strangers.size());
        assertEquals("f2", strangers.get(0).detailList.get(0).faceId);

        // Ann's one visit, then the visits with a fever (f2's 38.1 degrees)
        List<MessageMapper.DPHeader> ann = messages(0, 2, "p01");
        // The person's single message has msgId 526. Its bytes are MessagePack, which unpacks into
        // a DPCameraAIWarmMsg whose first person carries the name.
        assertEquals(1, ann.size());
        assertEquals(526, ann.get(0).msgId);
        MessageMapper.DPCameraAIWarmMsg seen = new MessageMapper.DPCameraAIWarmMsg();
        seen.unpack(MsgPackUtils.unpackValue(ann.get(0).bytes));
        assertEquals("Ann", seen.persons.get(0).name);
        assertEquals(1, messages(2, 3, "").size());

        List<Boolean> deleted = new ArrayList<>();
        // Only onFaceOperationSuccess is overridden, so the list fills only on success. Otherwise
        // the wait below times out and the assertion fails.
        presenter.deleteFace("f2", true, new FaceOperationPresenter.AbstractFaceOperationDelegate() {
            @Override
            public void onFaceOperationSuccess() {
                deleted.add(true);
            }
        });
        assertTrue(host.waitFor(() -> !deleted.isEmpty(), 10000));
        // After forgetting f2, one stranger is left, and the query with temperature type 0 and
        // person type 3 returns three messages.
        assertEquals(1, visitors(0).size());
        assertEquals(3, messages(0, 3, "").size());
    }

    private List<MessageMapper.Visitor> visitors(int type) throws Exception {
        List<MessageMapper.VisitorList> reply = new ArrayList<>();
        presenter.getVisitorList(type, 0, true, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onVisitorListReady(MessageMapper.VisitorList list, boolean fuzzySearch) {
                reply.add(list);
            }
        });
        assertTrue(host.waitFor(() -> !reply.isEmpty(), 10000));
        return reply.get(0).dataList;
    }

    /**
     * Returns the raw DPHeader entries of the first reply; callers unpack each entry's bytes
     * themselves, as with msgId 526 above.
     */
    private List<MessageMapper.DPHeader> messages(int temperatureType, int personType, String personId) throws Exception {
        List<MessageMapper.FetchMsgListRsp> reply = new ArrayList<>();
        presenter.getVisitorMessageList(temperatureType, personType, personId, 0, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onVisitorMessageListReady(MessageMapper.FetchMsgListRsp messages) {
                reply.add(messages);
            }
        });
        assertTrue(host.waitFor(() -> !reply.isEmpty(), 10000));
        return reply.get(0).dataList;
    }
}
