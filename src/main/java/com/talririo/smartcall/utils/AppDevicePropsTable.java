/*
 * Plain holder with public fields and no behaviour; fields that are not set keep Java defaults:
 * null, 0 or false.
 */
package com.talririo.smartcall.utils;

/**
 * Per-device summary of the props kept by DevicePropsManager (one table per cid).
 */
public class AppDevicePropsTable {
    public String cid;
    public int os;
    public String devVersion;
    public boolean bodyDetect;
    public boolean alarmEnabled;
    public int err;
    public int sdcard;
    public boolean hasSdcard;
    public int battery;
    public String ssid;
    public int net;
}
