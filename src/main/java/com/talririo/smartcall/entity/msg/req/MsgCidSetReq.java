/*
 * Builds a full device-settings write with id 1056 and fifteen values after the cid. Every field
 * is always packed, so a caller must mark each setting it does not change with the keep-as-is
 * value.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Changes a device's settings: [1056, caller, callee, cid, warn_enable, warn_begin_time,
 * warn_end_time, warn_week, led, sound, direction, timezonestr, sound_long, sensitivity,
 * auto_record, location, isMobile, isNTSC]. -1 (or "" for timezonestr) leaves a setting as it is.
 * Request 1056, answered by MsgDeviceConfig 1057.
 */
@Message
public class MsgCidSetReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public int warn_enable;
    @Index(5)
    public int warn_begin_time;
    @Index(6)
    public int warn_end_time;
    @Index(7)
    public int warn_week;
    @Index(8)
    public int led;
    @Index(9)
    public int sound;
    @Index(10)
    public int direction;
    @Index(11)
    public String timezonestr;
    @Index(12)
    public int sound_long;
    @Index(13)
    public int sensitivity;
    @Index(14)
    public int auto_record;
    @Index(15)
    public int location;
    @Index(16)
    public int isMobile;
    @Index(17)
    public int isNTSC;

    /**
     * Fields start at 0 and null, not -1 and "", so a caller changing one setting must set every
     * other int to -1 and timezonestr to "", or the defaults go out as real values.
     */
    public MsgCidSetReq() {
        super(1056);
    }

    @Override
    public String toString() {
        return "MsgCidSetReq{cid='" + cid + "', warn_enable=" + warn_enable + ", warn_begin_time=" + warn_begin_time
                + ", warn_end_time=" + warn_end_time + ", warn_week=" + warn_week + ", led=" + led
                + ", sound=" + sound + ", direction=" + direction + ", timezonestr='" + timezonestr
                + "', sound_long=" + sound_long + ", sensitivity=" + sensitivity + ", auto_record=" + auto_record
                + ", location=" + location + ", isMobile=" + isMobile + ", isNTSC=" + isNTSC + "}";
    }
}
