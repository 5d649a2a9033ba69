/*
 * Unpacks a short device notice. push_type and count follow the three header fields, and count is
 * only meaningful for the push types named below.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Short notice about a device (1094), caller = device cid: [1094, cid, callee, push_type, count].
 * push_type 1 and 4 carry the number of missed calls in count.
 */
@Message
public class MsgClientPushSimpleNotice extends MsgpackMsg.MsgHeader {
    @Index(3)
    public int push_type;
    @Index(4)
    public int count;
}
