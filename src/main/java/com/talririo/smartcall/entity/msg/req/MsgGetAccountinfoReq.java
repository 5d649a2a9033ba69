/*
 * Builds the account-info read, a header-only message fixed to id 1024.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Reads the logged-in account's info: [1024, caller, callee].
 * Request 1024, answered by AccountInfo 1025.
 */
@Message
public class MsgGetAccountinfoReq extends MsgpackMsg.MsgHeader {

    public MsgGetAccountinfoReq() {
        super(1024);
    }
}
