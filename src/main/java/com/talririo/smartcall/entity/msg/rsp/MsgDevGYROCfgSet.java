/*
 * Builds a gyro config set request. The constructor fixes only the id, so key and mode start null
 * and must be assigned before the message is sent.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Request (despite the package): sets a gyro/mount config value on the device in callee,
 * request 1118, answered by 1117. [1118, caller, callee = device cid, key, mode];
 * key "tly" with mode the mount mode as digits.
 */
@Message
public class MsgDevGYROCfgSet extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String key;
    @Index(4)
    public String mode;

    public MsgDevGYROCfgSet() {
        super(1118);
    }
}
