/*
 * Builds the SIM-card query for one device: id 1087 and the cid in slot 3.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks whether a device has a SIM card: [1087, caller, callee, cid].
 * Request 1087, answered by MsgDeviceHasMobileRsp 1088.
 */
@Message
public class MsgDeviceHasMobileReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;

    public MsgDeviceHasMobileReq() {
        super(1087);
    }

    /**
     * Both constructors fix id 1087; this one also sets cid.
     */
    public MsgDeviceHasMobileReq(String cid) {
        super(1087);
        this.cid = cid;
    }
}
