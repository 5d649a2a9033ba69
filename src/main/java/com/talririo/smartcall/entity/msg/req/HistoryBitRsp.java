/*
 * Decodes a map from start second to a list of Unit pairs, each pair holding two 8-minute bit
 * masks.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;
import java.util.Map;

/**
 * A device's recording map (reply to HistoryBitReq 27): [28, cid, callee, {begin: [[video, mode]...]}].
 * Each key is a start time in seconds; unit i covers the 8 minutes from begin + i * 480 s,
 * bit n of video marks a recorded minute n and the same bit of mode its record mode.
 */
@Message
public class HistoryBitRsp extends MsgpackMsg.MsgHeader {
    /**
     * Example: key 1000 with units [a, b] covers 1000 to 1479 with a and 1480 to 1959 with b; bit
     * 2 of a marks the minute that starts at 1000 + 2 * 60 = 1120.
     */
    @Index(3)
    public Map<Integer, List<Unit>> dataMap;

    @Message
    public static class Unit {
        @Index(0)
        public int video;
        @Index(1)
        public int mode;
    }
}
