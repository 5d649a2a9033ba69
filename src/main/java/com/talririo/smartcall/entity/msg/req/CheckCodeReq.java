/*
 * Packs a deactivation-code check: id 16004, a nano-clock seq, then account, code and token in
 * slots 4 to 6.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Checks the code sent for an account deactivation: [16004, caller, callee, seq, account, code, token].
 * Request 16004, answered by CheckCodeRsp 16005 (ret 0 = right code).
 */
@Message
public class CheckCodeReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String account;
    @Index(5)
    public String code;
    @Index(6)
    public String token;

    public CheckCodeReq() {
        super(16004);
        seq = Math.abs(System.nanoTime());
    }

    public CheckCodeReq(String account, String code, String token) {
        // this() runs first, so id 16004 and seq are set even when the three strings passed in are
        // null.
        this();
        this.account = account;
        this.code = code;
        this.token = token;
    }
}
