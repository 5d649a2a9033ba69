/*
 * Base for replies that carry a result code in slot 3; subclasses add fields from index 4 and
 * inherit a toString that prints their own class name.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * 带结果码的回复：[msgId, caller, callee, ret, ...]，子类的字段从下标 4 起。
 * msg 是本地填入的错误描述，不在消息里。
 */
@Message
public class RspMsgHeader extends MsgpackMsg.MsgHeader {
    @Index(3)
    public int ret;
    @Ignore
    public String msg;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{msgId=" + msgId + ", ret=" + ret + ", msg='" + msg
                + "', caller='" + caller + "', callee='" + callee + "'}";
    }
}
