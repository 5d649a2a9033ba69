/*
 * Packs to the bare header with id 1004. It has no fields of its own, so nothing but the header is
 * ever sent.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Ends the session on the server: [1004, "", ""] (sent after the session id is cleared, so the
 * server ends the session of the link it arrives on). Request 1004, no answer.
 */
@Message
public class MsgClientLogout extends MsgpackMsg.MsgHeader {

    public MsgClientLogout() {
        super(1004);
    }
}
