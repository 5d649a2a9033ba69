/*
 * Unpacks the http-server push. heartbeat sits at index 3, before the address list at index 4, so
 * swapping the two @Index values would misread every push.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushed http-server config (18): [18, caller, callee, heartbeat, [[ip, port]...]].
 * The first address becomes WEB_ADDR/WEB_PORT; heartbeat is the keep-alive interval in seconds.
 * The older form without heartbeat is {@link MsgServers}.
 */
@Message
public class MsgServerConfig extends MsgpackMsg.MsgHeader {
    @Index(3)
    public int heartbeat;
    @Index(4)
    public List<MsgServer> mServers = new ArrayList<>();
}
