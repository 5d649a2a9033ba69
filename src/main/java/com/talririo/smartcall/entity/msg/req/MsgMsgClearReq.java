/*
 * Builds the clear-all request: id 16604, a nano-clock seq and the device cid, which the caller
 * sets after construction.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Clears all alarm messages of a device: [16604, caller, callee, seq, cid].
 * Request 16604, answered by MsgMsgClearRsp 16605.
 */
@Message
public class MsgMsgClearReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String cid;

    /**
     * cid is not set here; it stays null until the caller fills it.
     */
    public MsgMsgClearReq() {
        super(16604);
        seq = Math.abs(System.nanoTime());
    }
}
