package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * A doorbell call was answered by a family member (26), caller = doorbell cid.
 * Only the header is read: [26, caller, callee].
 */
@Message
public class MsgIdBellConnected extends MsgpackMsg.MsgHeader {
}
