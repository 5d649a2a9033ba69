package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Companion notice of the history list (15) of a device (13), caller = device cid.
 * Only the header is read: [13, caller, callee].
 */
@Message
public class MsgHistoryInfo extends MsgpackMsg.MsgHeader {
}
