/*
 * Builds the settings read for one device: id 1058 and the cid in slot 3.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reads a device's settings: [1058, caller, callee, cid].
 * Request 1058, answered by MsgDeviceConfig 1059.
 */
@Message
public class MsgCidGetReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;

    public MsgCidGetReq() {
        super(1058);
    }

    /**
     * Both constructors fix id 1058; this one also sets cid.
     */
    public MsgCidGetReq(String cid) {
        super(1058);
        this.cid = cid;
    }
}
