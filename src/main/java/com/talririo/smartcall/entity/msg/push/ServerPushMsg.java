package com.talririo.smartcall.entity.msg.push;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Server push (id 20299): [20299, caller, callee]; only its arrival is used.
 */
@Message
public class ServerPushMsg extends MsgpackMsg.MsgHeader {
}
