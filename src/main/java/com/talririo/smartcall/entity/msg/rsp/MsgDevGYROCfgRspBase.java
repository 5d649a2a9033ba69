/*
 * Decodes only the shared part of a 1117 reply so that key is available. The body class key names
 * then adds the value at index 5.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reply of a device to a gyro/mount config get or set (requests 1116 and 1118):
 * [1117, caller = device cid, callee, ret, key, ...]. key picks the body class:
 * "tly" MsgDevGYROCfgRspTly, "round" MsgDevGYROCfgRspRound.
 */
@Message
public class MsgDevGYROCfgRspBase extends RspMsgHeader {
    @Index(4)
    public String key;
}
