/*
 * Decodes the bare server-list form of message 18 into the common header plus a list of MsgServer
 * entries read from array slot 3.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Older form of 18, the server list only: [18, caller, callee, [[ip, port]...]].
 * Used when the message does not read as {@link MsgServerConfig}.
 */
@Message
public class MsgServers extends MsgpackMsg.MsgHeader {
    /**
     * Starts as an empty list, so a freshly built instance never holds null here.
     */
    @Index(3)
    public List<MsgServer> mServers = new ArrayList<>();
}
