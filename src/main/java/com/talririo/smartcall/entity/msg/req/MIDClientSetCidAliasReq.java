/*
 * Builds the naming step after a bind: id 16224, a nano-clock seq, then the device cid and its new
 * alias.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Names a device just bound by ClientBindCidReq: [16224, caller, callee, seq, cid, alias].
 * Request 16224; no reply class is registered (a server may answer 16225 in the 16xxx form).
 */
@Message
public class MIDClientSetCidAliasReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String cid;
    @Index(5)
    public String alias;

    public MIDClientSetCidAliasReq() {
        super(16224);
        seq = Math.abs(System.nanoTime());
    }

    public MIDClientSetCidAliasReq(String cid, String alias) {
        // Chains to this() so id and seq are set before cid and alias.
        this();
        this.cid = cid;
        this.alias = alias;
    }
}
