/*
 * Builds the recording-map query with id 27; cid, start time, form type and day count fill slots 3
 * to 6.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks a device for its recording map: [27, caller, callee, cid, timeBegin, type, days].
 * timeBegin in seconds, days how far back from it; type 1 asks for the bit form.
 * Request 27, answered by HistoryBitRsp 28.
 */
@Message
public class HistoryBitReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;
    /**
     * An int holds epoch seconds here, unlike the long begin in MsgTimeData.
     */
    @Index(4)
    public int timeBegin;
    @Index(5)
    public int type;
    @Index(6)
    public int days;

    public HistoryBitReq() {
        super(27);
    }

    /**
     * Example: a cid, the current second, 1 and 7 asks for seven days of bit-form history counted
     * back from that second.
     */
    public HistoryBitReq(String cid, int timeBegin, int type, int days) {
        super(27);
        this.cid = cid;
        this.timeBegin = timeBegin;
        this.type = type;
        this.days = days;
    }
}
