/*
 * Base msgpack reply that adds seq and ret to the header and a local-only msg text; toString lists
 * all of them for logs.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * 16xxx 等带 seq 的回复：[msgId, caller, callee, seq, ret, ...]，子类的字段从下标 5 起。
 * msg 是本地填入的错误描述，不在消息里。
 */
@Message
public class BignumberRspMsgHeader extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public int ret;
    @Ignore
    public String msg;

    @Override
    public String toString() {
        // Starts with the runtime subclass name, so logs show which reply it is.
        return getClass().getSimpleName() + "{msgId=" + msgId + ", seq=" + seq + ", ret=" + ret
                + ", msg='" + msg + "', caller='" + caller + "', callee='" + callee + "'}";
    }
}
