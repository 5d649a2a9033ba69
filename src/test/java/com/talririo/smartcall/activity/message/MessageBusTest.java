/*
 * Checks that a message pushed by the server reaches every listener added to AppMsgManager, on the
 * main looper, decoded as a delete response. With ret 0 the notification counts as safe; with a
 * nonzero ret it carries the error text for that code. deleted builds the pushed message for a
 * given ret.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgDeleteRsp;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aServerMessageReachesEveryListenerDecodedWithItsErrorText() throws Exception {
        host = AppHost.startOnMainScreen();
        // Copy-on-write lists let the waits below read while the listeners append.
        List<AppMsgManager.MsgpackNotification> first = new CopyOnWriteArrayList<>();
        List<AppMsgManager.MsgpackNotification> second = new CopyOnWriteArrayList<>();
        AppMsgManager.getInstance().addListener(n -> {
            // The assertion fails inside the listener if delivery happens off the main looper's
            // thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            // Only 16611 counts, so other traffic reaching the listener does not fill the list.
            if (n.msgId() == 16611) {
                first.add(n);
            }
        });
        AppMsgManager.getInstance().addListener(n -> {
            if (n.msgId() == 16611) {
                second.add(n);
            }
        });

        // messages deleted: every listener gets them decoded
        host.server.push(AppHost.ACCOUNT, deleted(0));
        assertTrue(host.waitFor(() -> !first.isEmpty() && !second.isEmpty(), 5000));
        // A ret of 0 makes the notification pass isSafe, and its time list arrives decoded.
        assertTrue(MsgpackNotificationHelper.isSafe(first.get(0)));
        assertEquals(Collections.singletonList(1700000000L), ((MsgMsgDeleteRsp) first.get(0).getNotification()).timelist);

        // a refusal carries the text of its code
        host.server.push(AppHost.ACCOUNT, deleted(5));
        assertTrue(host.waitFor(() -> first.size() == 2, 5000));
        assertFalse(MsgpackNotificationHelper.isSafe(first.get(1)));
        // The test expects ret 5 to read entry 6 of error_msg.
        assertEquals(host.app.getResources().getStringArray(R.array.error_msg)[6], first.get(1).getDescription());
    }

    /**
     * Packs a MsgMsgDeleteRsp with id 16611, empty caller and callee, the living room cid and the
     * single time 1700000000; only ret varies.
     */
    private static byte[] deleted(int ret) throws Exception {
        MsgMsgDeleteRsp rsp = new MsgMsgDeleteRsp();
        rsp.msgId = 16611;
        rsp.caller = "";
        rsp.callee = "";
        rsp.ret = ret;
        rsp.cid = Messages.LIVING_ROOM;
        rsp.timelist = Collections.singletonList(1700000000L);
        return MsgPackUtils.pack(rsp);
    }
}
