/*
 * Builds a one-key gyro setting read: id 1116, the device cid and the key naming which setting to
 * fetch.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reads one gyro/fisheye setting of a device: [1116, caller, callee, cid, key] with key "tly" or "round".
 * Request 1116, answered by 1117 (MsgDevGYROCfgRspTly / MsgDevGYROCfgRspRound by key).
 */
@Message
public class MsgDevGYROCfgReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public String key;

    public MsgDevGYROCfgReq() {
        super(1116);
    }

    public MsgDevGYROCfgReq(String cid, String key) {
        super(1116);
        this.cid = cid;
        // The key decides which reply class the 1117 answer is read into.
        this.key = key;
    }
}
