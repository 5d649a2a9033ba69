package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Device list reply (old form); DevicePropsManager answers it by asking for the scene list (16218).
 * Wire: [1029, caller, callee, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class MsgCidlistRsp extends RspMsgHeader {
}
