/*
 * Unpacks the reply list that follows the five header fields of BignumberRspMsgHeader (id, caller,
 * callee, seq, ret), which is why the list sits at index 5.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * New customer-service replies, answer to MsggetFeedbackReq (17101):
 * [17101, caller, callee, seq, ret, [[content, time, imgUrl]...]].
 */
@Message
public class MsgQueryFeedbackRsp extends BignumberRspMsgHeader {
    @Index(5)
    public List<MessageRsp> list = new ArrayList<>();

    /**
     * One reply: text, time in seconds, picture urls joined by ",".
     */
    @Message
    public static class MessageRsp {
        @Index(0)
        public String content = "";
        @Index(1)
        public long time;
        /**
         * Several urls share this one string; split it on "," to get each picture.
         */
        @Index(2)
        public String imgUrl = "";

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
