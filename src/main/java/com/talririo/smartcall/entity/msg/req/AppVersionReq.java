/*
 * Builds the app-version query; the constructor fixes id 17206 and stamps seq from the nano clock.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for the newest app version: [17206, caller, callee, seq].
 * Request 17206, answered by AppversionRsp 17207.
 */
@Message
public class AppVersionReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;

    public AppVersionReq() {
        super(17206);
        // seq is the absolute value of System.nanoTime(), read fresh on every construction.
        seq = Math.abs(System.nanoTime());
    }
}
