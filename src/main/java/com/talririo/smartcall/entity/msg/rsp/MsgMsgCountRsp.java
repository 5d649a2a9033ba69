package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Message centre count reply.
 * Wire: [16601, caller, callee, seq, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgMsgCountRsp extends BignumberRspMsgHeader {
}
