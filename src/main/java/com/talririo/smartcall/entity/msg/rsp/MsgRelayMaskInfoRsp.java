package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Relay mask info reply (request 20).
 * Wire: [21, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgRelayMaskInfoRsp extends RspMsgHeader {
}
