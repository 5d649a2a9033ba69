/*
 * Builds the scene-list query: id 16218 plus a nano-clock seq and no other body fields.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for the account's scenes with their devices: [16218, caller, callee, seq].
 * Request 16218, answered by ClientSceneCidListRsp 16219.
 */
@Message
public class ClientSceneCidListReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;

    public ClientSceneCidListReq() {
        super(16218);
        // seq is drawn fresh each time an instance is constructed.
        seq = Math.abs(System.nanoTime());
    }
}
