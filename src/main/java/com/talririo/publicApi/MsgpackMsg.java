/*
 * Msgpack classes for server messages: MsgHeader's three indexed fields open every array, and
 * subclasses continue from index 3. Packing fills an empty caller from a shared static session.
 */
package com.talririo.publicApi;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器消息。每条消息都是一个数组，前三项是 [msgId, caller, callee]，子类的字段从下标 3 起。
 */
public class MsgpackMsg {

    @Message
    public static class MsgHeader {
        private static String sSession = "";

        @Index(0)
        public int msgId;
        @Index(1)
        public String caller = "";
        @Index(2)
        public String callee = "";

        public MsgHeader() {
        }

        public MsgHeader(int msgId) {
            this.msgId = msgId;
        }

        public static void setSession(String session) {
            sSession = session == null ? "" : session;
        }

        /**
         * 请求的 caller 为空时带上当前会话
         */
        public byte[] toBytes() {
            // The session is stored back into caller, so a later setSession does not change an
            // object already packed.
            if (caller == null || caller.isEmpty()) {
                caller = sSession;
            }
            return MsgPackUtils.packNoThrow(this);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{msgId=" + msgId + ", caller='" + caller + "', callee='" + callee + "'}";
        }
    }

    /**
     * 透传 dp 给设备：[20224, caller, cid, seq, action, [[id, version, value]...]]，设备的回复用同一个 id
     */
    @Message
    public static class MsgForwardDP extends MsgHeader {
        public static final int ID = 20224;
        public static final int OPERATION_SET = 1;
        public static final int OPERATION_GET = 2;

        @Index(3)
        public long seq;
        @Index(4)
        public byte action;
        @Index(5)
        public List<DP.DPMsg> list = new ArrayList<>();

        /**
         * Only msgId is preset; caller, callee, seq, action and list still have to be filled
         * before toBytes.
         */
        public static MsgForwardDP getForwordReq() {
            MsgForwardDP req = new MsgForwardDP();
            req.msgId = ID;
            return req;
        }

        /**
         * 高四位是类型，低四位是操作（1 设置，2 获取）
         */
        public static byte getAction(int type, int operation) {
            // Example: type 3 with operation 2 gives 0x32 = 50; type 8 with operation 1 gives
            // 0x81, which as a signed byte is -127. Bits above the low four of either argument are
            // dropped.
            return (byte) (((type & 0x0f) << 4) | (operation & 0x0f));
        }
    }

    /**
     * 透传的数据：[20006, caller, callee, seq, data]
     */
    @Message
    public static class MsgForwardData extends MsgHeader {
        /**
         * MsgForwardData and MsgForwardDataAck preset no msgId, so it stays 0 until the sender
         * sets it.
         */
        @Index(3)
        public long seq;
        @Index(4)
        public byte[] data;
    }

    /**
     * 透传数据的确认：[20007, caller, callee, seq]
     */
    @Message
    public static class MsgForwardDataAck extends MsgHeader {
        @Index(3)
        public long seq;
    }
}
