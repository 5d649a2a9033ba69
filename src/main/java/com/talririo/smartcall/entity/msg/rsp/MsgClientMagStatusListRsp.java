package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Magnetic sensor status list reply.
 * Wire: [1093, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgClientMagStatusListRsp extends RspMsgHeader {
}
