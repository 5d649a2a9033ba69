/*
 * Sets one DP value on a device through DPManager and then queries it back. Each reply is matched
 * to its request by the sequence number the call returned. Replies are collected from RxBus into a
 * concurrent map that bus callbacks fill while the test polls it. The subscription must exist
 * before the first request, because a reply posted earlier would be missed.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.utils.DPManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class DpRoundTripTest {

    private static final String CID = "210000000001";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aSetValueIsWhatTheNextQueryReturns() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        assertTrue(AppHost.waitUntil(MyApp::getIsLogin, 20000));
        // DP replies reach the bus (DPManager.onDpCallBack); listen before asking, as the replies come at once
        Map<Long, DP.MHeader> replies = new ConcurrentHashMap<>();
        RxBus.get().toObservable(DP.MHeader.class).subscribe(header -> replies.put(header.seq, header));

        // The returned seq is the key under which the reply header will appear in replies.
        long setSeq = DPManager.get().setSingleDP(CID, 574, MsgPackUtils.pack(5));
        assertTrue(AppHost.waitUntil(() -> replies.containsKey(setSeq), 10000));
        // The header's source bytes hold the set reply. A ret of 0 for id 574 is what counts as
        // success here.
        DP.SetDPRsp setRsp = MsgPackUtils.unpack(replies.get(setSeq).source, DP.SetDPRsp.class);
        assertEquals(574, setRsp.rspList.get(0).id);
        assertEquals(0, setRsp.rspList.get(0).ret);

        long querySeq = DPManager.get().querySingleDP(CID, 574, 0);
        assertTrue(AppHost.waitUntil(() -> replies.containsKey(querySeq), 10000));
        DP.QueryDPRsp queryRsp = MsgPackUtils.unpack(replies.get(querySeq).source, DP.QueryDPRsp.class);
        assertEquals(CID, replies.get(querySeq).caller);
        // The first value listed for 574 must unpack to the 5 that was set.
        assertEquals(5, MsgPackUtils.unpackInt(queryRsp.map.get(574).get(0).value));
    }
}
