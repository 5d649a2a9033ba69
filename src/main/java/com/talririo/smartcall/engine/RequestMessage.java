/*
 * Static factories wrap a device cid in msgpack request headers; the caller serialises and sends
 * them, and the answers arrive under separate message ids.
 */
package com.talririo.smartcall.engine;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Builds the small cloud requests that carry only a device cid.
 */
public class RequestMessage {

    /**
     * Asks a device for its storage info; answered by 1067 (MsgStatusSdcardToClient).
     */
    public static MsgDeviceInfoReq getDeviceInfo(String cid) {
        return new MsgDeviceInfoReq(cid);
    }

    /**
     * Unbinds a device from the account; answered by 1019 (MsgUnbindCidRsp).
     */
    public static MsgUnbindCidReq getMsgUnbindCidReq(String cid) {
        return new MsgUnbindCidReq(cid);
    }

    /**
     * Request 1066, answered by 1067: [1066, caller, callee = device cid]. (The server's push
     * MsgPush uses the same id in the other direction.)
     */
    @Message
    public static class MsgDeviceInfoReq extends MsgpackMsg.MsgHeader {

        public MsgDeviceInfoReq() {
            super(1066);
        }

        /**
         * Puts the cid in callee, so the request is addressed to the device itself.
         */
        public MsgDeviceInfoReq(String cid) {
            this();
            callee = cid;
        }
    }

    /**
     * Request 1018, answered by 1019: [1018, caller, callee "", cid].
     */
    @Message
    public static class MsgUnbindCidReq extends MsgpackMsg.MsgHeader {
        /**
         * Index 3 follows the header's id, caller and callee, so cid is the fourth array element.
         */
        @Index(3)
        public String cid;

        /**
         * msgpack builds instances through this no-argument constructor, which also fixes the id.
         */
        public MsgUnbindCidReq() {
            super(1018);
        }

        public MsgUnbindCidReq(String cid) {
            this();
            this.cid = cid;
        }
    }
}
