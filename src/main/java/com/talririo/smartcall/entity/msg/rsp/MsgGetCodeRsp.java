package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * SMS verification code reply.
 * Wire: [1002, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgGetCodeRsp extends RspMsgHeader {
}
