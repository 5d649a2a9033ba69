package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Message;

/**
 * Answer to reading (1072) or setting (1074) the call targets of an e-family device.
 * Only the header is read: [1072/1074, caller, callee, ret].
 */
@Message
public class MsgEfamlGetSetAlarmParent extends RspMsgHeader {
}
