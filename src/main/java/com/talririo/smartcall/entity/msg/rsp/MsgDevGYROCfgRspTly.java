/*
 * Adds the mount mode at index 5. It stays text here, and any conversion to a number happens in
 * the code that reads it.
 */
package com.talririo.smartcall.entity.msg.rsp;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Mount mode of a panorama device: [1117, caller = device cid, callee, ret, "tly", value],
 * value is the mode as digits (e.g. "0" top mount, "1" wall mount).
 */
@Message
public class MsgDevGYROCfgRspTly extends MsgDevGYROCfgRspBase {
    @Index(5)
    public String value;
}
