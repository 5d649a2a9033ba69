package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Millisecond history list of a device (id 15), base form: [15, caller = device cid, callee].
 * Nothing reads a body; PuzzleHistory.parse returns this type.
 */
@Message
public class MsgHistoryListBaseRsp extends MsgpackMsg.MsgHeader {
}
