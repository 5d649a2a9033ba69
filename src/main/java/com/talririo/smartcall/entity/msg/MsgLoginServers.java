/*
 * Unpacks the MsgServer address pairs at index 3, right after the three header fields; each entry
 * prints as ip:port.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushed login-server addresses (1): [1, caller, callee, [[ip, port]...]].
 * The app drops the link and reconnects to the first one.
 */
@Message
public class MsgLoginServers extends MsgpackMsg.MsgHeader {
    @Index(3)
    public List<MsgServer> mServers = new ArrayList<>();
}
