/*
 * Builds the feedback poll: id 17100 plus a nano-clock seq and no other body fields.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Polls for customer-feedback answers not yet delivered to this session: [17100, caller, callee, seq].
 * Request 17100, answered by MsgQueryFeedbackRsp 17101.
 */
@Message
public class MsggetFeedbackReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;

    public MsggetFeedbackReq() {
        super(17100);
        // seq is read from the nano clock on each construction.
        seq = Math.abs(System.nanoTime());
    }
}
