package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Reply to the account deactivation (request 16014).
 * Wire: [16015, caller, callee, seq, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class DeactivateAccountRsp extends BignumberRspMsgHeader {
}
