/*
 * Carries one int after the header: the id of the request that led the server to end the session.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * The server ends this session (1009): [1009, caller, callee, trigger_id].
 * trigger_id is the id of the request that caused it; 1007 and 1010 are password changes.
 */
@Message
public class MsgSyncLogout extends MsgpackMsg.MsgHeader {
    /**
     * Stays 0 when never set, since int fields default to 0.
     */
    @Index(3)
    public int trigger_id;
}
