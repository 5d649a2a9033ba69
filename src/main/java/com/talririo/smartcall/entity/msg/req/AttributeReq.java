/*
 * Builds the attribute-table query with id 17204, a nano-clock seq and a type selector in slot 4.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for the device attribute table: [17204, caller, callee, seq, type].
 * type 0: address of the first download, 1: address after a version mismatch.
 * Request 17204, answered by AttributeRsp 17205 (which echoes type).
 */
@Message
public class AttributeReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public int type;

    public AttributeReq() {
        super(17204);
        seq = Math.abs(System.nanoTime());
    }

    public AttributeReq(int type) {
        // Chains to the no-arg constructor so id and seq are set before type; when this
        // constructor is not used, type stays 0, the first-download case.
        this();
        this.type = type;
    }
}
