/*
 * Builds a header-only message fixed to id 20, with no body fields.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Relay mask info request: [20, caller, callee], answered by MsgRelayMaskInfoRsp 21.
 * Only registered under id 20 in MsgTypeMap; the header is all it carries.
 */
@Message
public class MsgRelayMaskInfoReq extends MsgpackMsg.MsgHeader {

    /**
     * Passes 20 to the header constructor; nothing else is set.
     */
    public MsgRelayMaskInfoReq() {
        super(20);
    }
}
