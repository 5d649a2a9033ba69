/*
 * Builds the rename request: id 1020, the device cid and the new alias.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Renames a device: [1020, caller, callee, cid, alias].
 * Request 1020, answered by MsgSetCidAliasRsp 1021.
 */
@Message
public class MsgSetCidAliasReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public String alias;

    public MsgSetCidAliasReq() {
        super(1020);
    }

    /**
     * Both constructors fix id 1020; this one also sets cid and alias.
     */
    public MsgSetCidAliasReq(String cid, String alias) {
        super(1020);
        this.cid = cid;
        this.alias = alias;
    }
}
