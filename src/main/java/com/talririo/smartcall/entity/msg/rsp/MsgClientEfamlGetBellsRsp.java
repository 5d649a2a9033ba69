package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * E-family call settings reply.
 * Wire: [1098, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgClientEfamlGetBellsRsp extends RspMsgHeader {
}
