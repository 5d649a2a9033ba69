package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Call state of an e-family device (32), caller = device cid.
 * Only the header is read: [32, caller, callee].
 */
@Message
public class MsgEFamilyCallStatus extends MsgpackMsg.MsgHeader {
}
