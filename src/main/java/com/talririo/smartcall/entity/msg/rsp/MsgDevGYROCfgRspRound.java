/*
 * Adds the value at index 5 to the base reply. Here it stays a JSON string and is not parsed into
 * Details.
 */
package com.talririo.smartcall.entity.msg.rsp;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Lens circle ("round") config of a panorama device: [1117, caller = device cid, callee, ret, "round", value],
 * value is the JSON of {@link Details}.
 */
@Message
public class MsgDevGYROCfgRspRound extends MsgDevGYROCfgRspBase {
    @Index(5)
    public String value;
}
