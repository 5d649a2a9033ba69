/*
 * Builds the request that triggers a deactivation code, filling account from stored preferences.
 */
package com.talririo.smartcall.entity.msg.req;

import android.content.Context;

import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Sends a deactivation code to the account's phone or mail: [16016, caller, callee, seq, account].
 * Request 16016, answered by DeactivateCodeRsp 16017 (ret, token).
 */
@Message
public class DeactivateCodeReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String account;

    public DeactivateCodeReq() {
        super(16016);
        seq = Math.abs(System.nanoTime());
    }

    public DeactivateCodeReq(Context context) {
        this();
        // Read from PreferenceUtil.getBindingPhone, the same source ClientLoginReq uses for
        // account, so the code is asked for the account that logs in.
        account = PreferenceUtil.getBindingPhone(context);
    }
}
