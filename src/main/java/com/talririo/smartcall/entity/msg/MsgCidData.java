/*
 * Holds one device row unpacked by position, so the @Index order must match the wire row exactly.
 * Being Serializable lets the whole object travel in an Intent, @Ignore fields included. Those
 * fields are never packed; they are filled later from device properties or by the list UI.
 */
package com.talririo.smartcall.entity.msg;

import android.text.TextUtils;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;

/**
 * One device of a scene; also passed whole as the Intent extra "CIDINFO".
 * Wire row: [cid, alias, os, sn, share_account, vid, version, net, netName, sdcard, err,
 * is_recv_warn, noAnswerBC, face_count]. battery and signal come from the device properties
 * (dp 206/553) and isSelected is list state, so none of the three is on the wire.
 * In search results a row with os -1 is the "more" marker: cid holds the key, err the match count.
 */
@Message
public class MsgCidData implements Serializable {
    @Index(0)
    public String cid = "";
    @Index(1)
    public String alias = "";
    @Index(2)
    public int os;
    @Index(3)
    public String sn = "";
    /**
     * Account that shared the device with us; empty for own devices.
     */
    @Index(4)
    public String share_account = "";
    /**
     * Version of the device settings (MsgDeviceConfig.vid).
     */
    @Index(5)
    public int vid;
    /**
     * Firmware version (dp 207).
     */
    @Index(6)
    public String version = "";
    /**
     * Network type, 0 = offline.
     */
    @Index(7)
    public int net;
    @Index(8)
    public String netName = "";
    /**
     * 1 = a card is inserted.
     */
    @Index(9)
    public int sdcard;
    /**
     * SD card error code, 0 = fine.
     */
    @Index(10)
    public int err;
    /**
     * 1 = alarms are pushed (dp 501).
     */
    @Index(11)
    public int is_recv_warn;
    /**
     * Missed doorbell calls.
     */
    @Index(12)
    public int noAnswerBC;
    @Index(13)
    public int face_count;

    @Ignore
    public int battery;
    @Ignore
    public int signal;
    @Ignore
    public boolean isSelected;

    /**
     * No-arg constructor that msgpack needs when unpacking rows.
     */
    public MsgCidData() {
    }

    /**
     * The alias, or the cid when no alias is set.
     */
    public String getFinalAlias() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to cid.
        return TextUtils.isEmpty(alias) ? cid : alias;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields: sn, share_account, vid, netName, is_recv_warn,
        // noAnswerBC, face_count and the @Ignore fields are left out.
        return "MsgCidData{cid='" + cid + "', alias='" + alias + "', os=" + os + ", net=" + net
                + ", version='" + version + "', sdcard=" + sdcard + ", err=" + err + "}";
    }
}
