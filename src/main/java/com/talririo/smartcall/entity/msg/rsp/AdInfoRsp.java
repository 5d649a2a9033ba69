package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Ad config reply.
 * Wire: [17201, caller, callee, seq, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class AdInfoRsp extends BignumberRspMsgHeader {
}
