/*
 * Carries a device's settings after the four response-header fields of RspMsgHeader, which is why
 * its own fields start at index 4. Because it is Serializable, a whole answer can be cached per
 * device.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;

/**
 * Settings of a device, answer to MsgCidGetReq (1059) and MsgCidSetReq (1057), also 105:
 * [id, caller, callee, ret, cid, vid, warn_enable, auto_record, direction, led, isNTSC, isMobile,
 * location, timezonestr]. Kept in CacheUtil (Serializable) per device.
 * location is the scene id the device sits in; the switches are 1 on, 0 off.
 */
@Message
public class MsgDeviceConfig extends RspMsgHeader implements Serializable {
    @Index(4)
    public String cid = "";
    /**
     * Settings version, raised on every change.
     */
    @Index(5)
    public int vid;
    @Index(6)
    public int warn_enable;
    /**
     * Recording mode.
     */
    @Index(7)
    public int auto_record;
    /**
     * Picture direction, index into R.array.video_direction.
     */
    @Index(8)
    public int direction;
    @Index(9)
    public int led;
    @Index(10)
    public int isNTSC;
    @Index(11)
    public int isMobile;
    @Index(12)
    public int location;
    @Index(13)
    public String timezonestr = "";

    @Override
    public String toString() {
        // Prints ret and every setting but not the header id, caller or callee.
        return "MsgDeviceConfig{cid='" + cid + "', ret=" + ret + ", vid=" + vid + ", warn_enable=" + warn_enable
                + ", auto_record=" + auto_record + ", direction=" + direction + ", led=" + led
                + ", isNTSC=" + isNTSC + ", isMobile=" + isMobile + ", location=" + location
                + ", timezonestr='" + timezonestr + "'}";
    }
}
