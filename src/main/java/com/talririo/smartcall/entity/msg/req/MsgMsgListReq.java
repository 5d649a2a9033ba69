/*
 * Builds one page request for alarm messages: id 16602, a nano-clock seq, the cid and the time to
 * list back from.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Lists alarm messages of a device older than time: [16602, caller, callee, seq, cid, time].
 * Request 16602, answered by MsgMsgListRsp 16603.
 */
@Message
public class MsgMsgListReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String cid;
    /**
     * A long, so it is packed as the whole value with no narrowing.
     */
    @Index(5)
    public long time;

    public MsgMsgListReq() {
        super(16602);
        seq = Math.abs(System.nanoTime());
    }
}
