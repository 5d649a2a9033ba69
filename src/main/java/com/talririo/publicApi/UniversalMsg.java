/*
 * Defines a msgpack request and response pair that carries an opaque byte payload tagged with a
 * type id. Both extend MsgpackMsg.MsgHeader, which supplies the message id and the caller and
 * callee fields that fill the first positions of the packed array. The subclasses add seq, typeID
 * and the payload at indexes 3 to 5.
 */
package com.talririo.publicApi;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * 通用消息，按 typeID 区分业务，内容是另行打包的数据。
 */
public class UniversalMsg {

    /**
     * The request id is passed to the header's constructor and becomes the first element of the
     * packed array.
     */
    public static final int ID_REQUEST = 20260;
    public static final int ID_RESPONSE = 20261;

    /**
     * [20260, caller, callee, seq, typeID, req]
     */
    @Message
    public static class Request extends MsgpackMsg.MsgHeader {
        @Index(3)
        public long seq;
        @Index(4)
        public int typeID;
        @Index(5)
        public byte[] req;

        /**
         * Msgpack needs a no-argument constructor to build an instance when unpacking.
         */
        public Request() {
            super(ID_REQUEST);
        }

        /**
         * 发给服务器的请求，seq 自动生成
         */
        public Request(int typeId, byte[] req) {
            // seq is the current System.nanoTime made non-negative with Math.abs, not a counter.
            this("", "", Math.abs(System.nanoTime()), typeId, req);
        }

        public Request(String caller, String callee, long seq, int typeId, byte[] req) {
            super(ID_REQUEST);
            this.caller = caller;
            this.callee = callee;
            this.seq = seq;
            this.typeID = typeId;
            this.req = req;
        }
    }

    /**
     * [20261, caller, callee, seq, typeID, rsp]
     */
    @Message
    public static class Respone extends MsgpackMsg.MsgHeader {
        @Index(3)
        public long seq;
        @Index(4)
        public int typeID;
        @Index(5)
        public byte[] rsp;

        @Override
        public String toString() {
            // Only the payload length is printed, with 0 for null, so the bytes themselves never
            // reach the log.
            return "Respone{seq=" + seq + ", typeID=" + typeID + ", rsp=" + (rsp == null ? 0 : rsp.length) + " bytes"
                    + ", caller='" + caller + "', callee='" + callee + "'}";
        }
    }
}
