/*
 * Decodes the reply that carries the deactivation token. token sits at index 5, right after the
 * header's seq and ret.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reply to "send deactivation code" (request 16016): [16017, caller, callee, seq, ret, token].
 * The token goes with the code check and the deactivation request.
 */
@Message
public class DeactivateCodeRsp extends BignumberRspMsgHeader {
    @Index(5)
    public String token;
}
