/*
 * Requests data points for several devices in one message on the DP.MHeader layout. The
 * constructor sets id 20212 and a nano-clock seq; callers then add one entry per device to the
 * map.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.DP;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Data points of several devices at once:
 * [20212, caller, callee, seq, limit, asc, {cid: [[dpId, version]...]}].
 * limit values per dp (1 = newest only with asc false). Request 20212, answered by
 * MIDRobotGetMultiDataRsp 20213. Packed through MsgPackUtils, which knows DP.MapVersionArray.
 */
@Message
public class MIDRobotGetMultiDataReq extends DP.MHeader {
    /**
     * Default 1 with asc false asks for the single newest value of each data point.
     */
    @Index(4)
    public int limit = 1;
    @Index(5)
    public boolean asc;
    /**
     * Keyed by device cid and starts empty, so nothing is asked for until the caller adds entries.
     */
    @Index(6)
    public Map<String, DP.MapVersionArray> cidReqListMap = new HashMap<>();

    public MIDRobotGetMultiDataReq() {
        mId = 20212;
        seq = Math.abs(System.nanoTime());
    }
}
