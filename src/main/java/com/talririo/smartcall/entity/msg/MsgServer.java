/*
 * Holds one ip and port pair read by position; toString joins the two with a colon.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A server address: [ip, port].
 */
@Message
public class MsgServer {
    @Index(0)
    public String ip = "";
    @Index(1)
    public int port;

    public MsgServer() {
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
