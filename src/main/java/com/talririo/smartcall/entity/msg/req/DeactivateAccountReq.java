/*
 * Builds the final deactivation step, carrying the token from the code step in slot 4 after a
 * nano-clock seq.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Deactivates the logged-in account: [16014, caller, callee, seq, token].
 * token comes from DeactivateCodeRsp. Request 16014, answered by DeactivateAccountRsp 16015.
 */
@Message
public class DeactivateAccountReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String token;

    public DeactivateAccountReq() {
        super(16014);
        seq = Math.abs(System.nanoTime());
    }

    public DeactivateAccountReq(String token) {
        // Runs the no-arg constructor first, so id 16014 and seq are in place before token is set.
        this();
        this.token = token;
    }
}
