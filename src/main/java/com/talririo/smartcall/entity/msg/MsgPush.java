/*
 * Unpacks a device event. The device is named in its own cid field at index 3 rather than in the
 * header, and err and objects are meaningful only for the push types listed below.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Device event pushed by the server (1066): [1066, caller, callee, cid, push_type, err, [objects]].
 * push_type: 3 alarm (objects = detected AI object kinds), 10 alarm, 7 card removed,
 * 13 card inserted (err = card error), 18/19 door magnet open/closed.
 */
@Message
public class MsgPush extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid = "";
    @Index(4)
    public int push_type;
    @Index(5)
    public int err;
    @Index(6)
    public int[] objects;
}
