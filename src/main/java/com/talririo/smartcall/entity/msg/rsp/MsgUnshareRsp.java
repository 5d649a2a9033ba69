package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Cancel device share reply.
 * Wire: [1049, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgUnshareRsp extends RspMsgHeader {
}
