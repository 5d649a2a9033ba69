/*
 * Builds the push-token registration, and both constructors set id 1113. The no-arg form leaves
 * token and bundleId as empty strings and serviceType as 0.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Request (despite the package): registers the phone's push token for the account,
 * request 1113, no reply. [1113, caller, callee, token, bundleId, serviceType].
 * serviceType 11 = Google FCM, 13 = Huawei; the no-arg form (empty token) clears it on logout.
 */
@Message
public class MsgCidSetToken extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String token = "";
    @Index(4)
    public String bundleId = "";
    @Index(5)
    public int serviceType;

    public MsgCidSetToken() {
        super(1113);
    }

    /**
     * Stores the arguments as given, so null arguments replace the empty-string defaults with null
     * fields.
     */
    public MsgCidSetToken(String token, String bundleId, int serviceType) {
        super(1113);
        this.token = token;
        this.bundleId = bundleId;
        this.serviceType = serviceType;
    }
}
