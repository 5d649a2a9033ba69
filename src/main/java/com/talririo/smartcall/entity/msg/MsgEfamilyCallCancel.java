package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * An e-family device cancels its call (31), caller = device cid.
 * Only the header is read: [31, caller, callee].
 */
@Message
public class MsgEfamilyCallCancel extends MsgpackMsg.MsgHeader {
}
