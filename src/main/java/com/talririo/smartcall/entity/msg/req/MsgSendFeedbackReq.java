/*
 * Builds one feedback message: id 17102 and a nano-clock seq from the constructor, then time,
 * text, log flag and region type set by the caller.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Sends one customer-feedback message: [17102, caller, callee, seq, time, content, isLog, regType].
 * time in seconds, isLog true when it goes with an uploaded log, regType the OSS region type.
 * Request 17102, acknowledged by 17103.
 */
@Message
public class MsgSendFeedbackReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public long time;
    @Index(5)
    public String content;
    /**
     * Packed as a msgpack boolean, not an int.
     */
    @Index(6)
    public boolean isLog;
    @Index(7)
    public int regType;

    public MsgSendFeedbackReq() {
        super(17102);
        seq = Math.abs(System.nanoTime());
    }

    @Override
    public String toString() {
        // Prints the full content text, so long feedback makes long log lines.
        return "MsgSendFeedbackReq{seq=" + seq + ", time=" + time + ", content='" + content + "', isLog=" + isLog
                + ", regType=" + regType + "}";
    }
}
