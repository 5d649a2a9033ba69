/*
 * Holds the relay list at index 3 after the header. The no-arg constructor sets id 19, so a packed
 * copy carries the right id.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Latest relay servers (19): [19, caller, callee, [[ip, port]...]].
 * The whole message (toBytes) is handed to JniPlay.UpdateRelayServer.
 */
@Message
public class MsgRelayServer extends MsgpackMsg.MsgHeader {
    @Index(3)
    public List<MsgServer> mServers = new ArrayList<>();

    public MsgRelayServer() {
        super(19);
    }
}
