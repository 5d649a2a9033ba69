package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * SIM card state reported by a device (113), caller = device cid.
 * Only the header is read: [113, caller, callee].
 */
@Message
public class MsgClientReportSim extends MsgpackMsg.MsgHeader {
}
