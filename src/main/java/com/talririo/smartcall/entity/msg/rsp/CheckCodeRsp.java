package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Reply to the account-deactivation code check (request 16004); ret 0 means the code is right.
 * Wire: [16005, caller, callee, seq, ret]; only the result is read, the reply has no body of its own.
 */
@Message
public class CheckCodeRsp extends BignumberRspMsgHeader {
}
