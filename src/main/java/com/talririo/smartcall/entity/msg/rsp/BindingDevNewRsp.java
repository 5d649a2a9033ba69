/*
 * Carries the server's reply to a device binding request. It holds the device's cid, account, vid
 * and sn alongside the shared response header fields, and msgpack decodes them in @Index order.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.utils.MsgTypeMap;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class BindingDevNewRsp extends BignumberRspMsgHeader implements MsgTypeMap.CidAware {
    @Index(5)
    public String cid;
    @Index(6)
    public String account;
    @Index(7)
    public String vid;
    @Index(8)
    public String sn;

    @Override
    public String toString() {
        return "BindingDevNewRsp{" +
                "cid='" + cid + '\'' +
                ", account='" + account + '\'' +
                ", vid='" + vid + '\'' +
                ", sn='" + sn + '\'' +
                ", seq=" + seq +
                ", ret=" + ret +
                ", msg='" + msg + '\'' +
                ", msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                '}';
    }

    /**
     * Satisfies MsgTypeMap.CidAware, so code that only knows that interface can read the cid. It
     * returns the field itself.
     */
    @Override
    public String cid() {
        return cid;
    }
}
