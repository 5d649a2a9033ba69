package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Cloud-storage config pushed for one device (128), caller = device cid.
 * Only the header is read: [128, caller, callee].
 */
@Message
public class CidPushOssConfig extends MsgpackMsg.MsgHeader {
}
