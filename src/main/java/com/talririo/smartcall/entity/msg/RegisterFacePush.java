/*
 * Msgpack message that adds a sequence number, a cid and an integer result to the shared message
 * header, with accessors for cid and result.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class RegisterFacePush extends MsgpackMsg.MsgHeader {
    /**
     * Msgpack maps fields by these indexes, so positions 3 to 5 must match the sender's array.
     */
    @Index(3)
    int seq;
    @Index(4)
    String cid;
    @Index(5)
    int result;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCid(){
        return cid;
    }

    public int getResult(){
        return result;
    }


    @Override
    public String toString() {
        return "RegisterFaceRsp: [seq:" + seq + " cid:" + cid + " result:" + result + "]";
    }
}
