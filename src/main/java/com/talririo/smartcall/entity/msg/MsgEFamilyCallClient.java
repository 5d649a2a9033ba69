package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * An e-family device calls the account owner (29), caller = device cid.
 * Only the header is read: [29, caller, callee].
 */
@Message
public class MsgEFamilyCallClient extends MsgpackMsg.MsgHeader {
}
