/*
 * Decodes a device's bind result. cid at index 4 and account at index 5 follow the header's
 * fields, so these indexes must match the wire order.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Bind result of a device: [1017, caller, callee, ret, cid, account].
 * On ret 8 (bound by someone else) account names the account that holds the device.
 */
@Message
public class BindingDevRsp extends RspMsgHeader {
    @Index(4)
    public String cid;
    @Index(5)
    public String account;
}
