/*
 * Holds the cid of a device reported offline, read from slot 3 after the common header.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A device went offline (1065): [1065, caller, callee, cid].
 */
@Message
public class MsgSyncCidOffline extends MsgpackMsg.MsgHeader {
    /**
     * Defaults to an empty string, not null, before decoding.
     */
    @Index(3)
    public String cid = "";
}
