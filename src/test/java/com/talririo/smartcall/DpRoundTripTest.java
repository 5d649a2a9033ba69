package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.DPManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        List<DP.MHeader> replies = new ArrayList<>();

        long setSeq = DPManager.get().setSingleDP(CID, 574, MsgPackUtils.pack(5));
        DPManager.get().getTargetObservable(setSeq).subscribe(replies::add);
        assertTrue(AppHost.waitUntil(() -> replies.size() == 1, 10000));
        DP.SetDPRsp setRsp = MsgPackUtils.unpack(replies.get(0).source, DP.SetDPRsp.class);
        assertEquals(574, setRsp.rspList.get(0).id);
        assertEquals(0, setRsp.rspList.get(0).ret);

        long querySeq = DPManager.get().querySingleDP(CID, 574, 0);
        DPManager.get().getTargetObservable(querySeq).subscribe(replies::add);
        assertTrue(AppHost.waitUntil(() -> replies.size() == 2, 10000));
        DP.QueryDPRsp queryRsp = MsgPackUtils.unpack(replies.get(1).source, DP.QueryDPRsp.class);
        assertEquals(CID, replies.get(1).caller);
        assertEquals(5, MsgPackUtils.unpackInt(queryRsp.map.get(574).get(0).value));
    }
}
