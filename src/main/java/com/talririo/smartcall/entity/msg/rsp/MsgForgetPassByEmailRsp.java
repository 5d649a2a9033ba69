package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Reset-password-by-email reply.
 * Wire: [1061, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgForgetPassByEmailRsp extends RspMsgHeader {
}
