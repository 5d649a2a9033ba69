/*
 * Builds the login message from stored preferences, picking the message id from the LoginType.
 * Account always comes from the binding phone; the stored password is sent for Login and ReLogin,
 * while QQ and Sina send an empty pass. Only ReLogin carries the saved session id.
 */
package com.talririo.smartcall.entity.msg.req;

import android.content.Context;

import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Login to the server: [msgId, caller, callee, account, pass, sessid].
 * The login type picks the id: Login 1012, ReLogin 1014, QQ 1052, Sina 1054, answered by
 * LoginRsp 1013, 1015, 1053 and 1055 (1006 on failure).
 * pass is the MD5 of the password as lower-case hex (empty for QQ/Sina); sessid is the last
 * session for ReLogin, empty or null otherwise.
 */
@Message
public class ClientLoginReq extends MsgpackMsg.MsgHeader {

    /**
     * Each constant carries the message id its request is sent under, so the type alone selects
     * the id.
     */
    public enum LoginType {
        Login(1012),
        ReLogin(1014),
        QQ(1052),
        Sina(1054);

        private final int msgId;

        LoginType(int msgId) {
            this.msgId = msgId;
        }
    }

    @Index(3)
    public String account;
    @Index(4)
    public String pass;
    @Index(5)
    public String sessid;

    /**
     * Used for msgpack decoding; no msgId is passed to the header here.
     */
    public ClientLoginReq() {
    }

    public ClientLoginReq(LoginType type, Context context) {
        super(type.msgId);
        account = PreferenceUtil.getBindingPhone(context);
        // Third-party logins send an empty pass instead of the stored password.
        if (type == LoginType.QQ || type == LoginType.Sina) {
            pass = "";
        } else {
            pass = PreferenceUtil.getPSW(context);
        }
        // Every type except ReLogin sends "" as sessid; e.g. ReLogin goes out as id 1014 with the
        // saved session id.
        sessid = type == LoginType.ReLogin ? PreferenceUtil.getSessionId(context) : "";
    }
}
