/*
 * msgpack reply that adds the WeChat binding to the common response header.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;

/**
 * Account details, answer to MsgGetAccountinfoReq (1025, also 1027):
 * [id, caller, callee, ret, wechatOpenid]. Kept in CacheUtil (Serializable).
 * wechatOpenid is empty when no WeChat account is bound.
 */
@Message
public class AccountInfo extends RspMsgHeader implements Serializable {
    /**
     * Starts empty, so an object built locally never holds null here.
     */
    @Index(4)
    public String wechatOpenid = "";
}
