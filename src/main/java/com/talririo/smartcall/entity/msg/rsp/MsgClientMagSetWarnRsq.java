package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Magnetic sensor set-warn-period reply.
 * Wire: [1103, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgClientMagSetWarnRsq extends RspMsgHeader {
}
