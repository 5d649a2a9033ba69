/*
 * Builds the msgpack request that reports a device's bind code. The uuid constructor fills both
 * body fields; the no-arg form sets only the id and a sequence number and leaves uuid and random
 * null.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.UUID;

/**
 * Reports the random bind code shown in the QR code for a device: [16222, caller, callee, seq, uuid, random].
 * uuid is the device id, random a fresh 16-hex-digit code made here.
 * Request 16222, answered by ReportRandomRsp 16223.
 */
@Message
public class ReportRandomReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String uuid;
    @Index(5)
    public String random;

    public ReportRandomReq() {
        super(16222);
        seq = Math.abs(System.nanoTime());
    }

    public ReportRandomReq(String uuid) {
        this();
        this.uuid = uuid;
        // A random UUID has 32 hex digits once its four dashes are removed, and substring keeps
        // the first 16 of them.
        this.random = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
