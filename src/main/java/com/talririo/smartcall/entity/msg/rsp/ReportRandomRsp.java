/*
 * Decodes the reply that pairs with ReportRandomReq's id 16222. account sits at index 5, after the
 * header's seq and ret.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reply to the QR bind random report (request 16222): [16223, caller, callee, seq, ret, account].
 * ret 0 or 206 is success; otherwise account is the one the bind error names.
 */
@Message
public class ReportRandomRsp extends BignumberRspMsgHeader {
    @Index(5)
    public String account;
}
