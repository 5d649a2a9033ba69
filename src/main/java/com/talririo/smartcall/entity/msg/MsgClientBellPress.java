/*
 * Unpacks a doorbell press notice. time and url sit right after the three header fields at indexes
 * 3 and 4, and the constructor fixes the id at 16.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Doorbell pressed (16), caller = doorbell cid: [16, cid, callee, time, url].
 * time is the press time in seconds, url the cover picture/clip of the caller.
 */
@Message
public class MsgClientBellPress extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long time;
    @Index(4)
    public String url = "";

    public MsgClientBellPress() {
        super(16);
    }
}
