/*
 * Decodes every login-style reply into one class, and msgId tells the replies apart. Body fields
 * follow the seq-less header from index 4. The string fields start as empty strings, so a newly
 * built instance has no null account, sessid or url.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Login style replies (1013 login, 1015 relogin, 1053/1055 QQ/Sina login, 1006 failed login,
 * 1008, 1011):
 * [msgId, caller, callee, ret, account, sessid, is_safe, msg_count, is_upgrade, url].
 * ret carries the failure (161 wrong password, 182 no such account), so it reaches
 * AppConnector as the notification's msgCode.
 */
@Message
public class LoginRsp extends RspMsgHeader {
    @Index(4)
    public String account = "";
    @Index(5)
    public String sessid = "";
    /** 1: the account has a bound phone or mail; 0 asks the user to bind one */
    @Index(6)
    public int is_safe;
    /** unread message count */
    @Index(7)
    public int msg_count;
    /** forced app upgrade flag */
    @Index(8)
    public int is_upgrade;
    /** app update url */
    @Index(9)
    public String url = "";

    /**
     * msgId and ret come first, so a log line shows which login reply arrived and with what result
     * code.
     */
    @Override
    public String toString() {
        return "LoginRsp{msgId=" + msgId + ", ret=" + ret + ", account='" + account + "', sessid='" + sessid
                + "', is_safe=" + is_safe + ", msg_count=" + msg_count + ", is_upgrade=" + is_upgrade
                + ", url='" + url + "'}";
    }
}
