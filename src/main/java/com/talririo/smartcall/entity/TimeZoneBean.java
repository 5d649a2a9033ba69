/*
 * Immutable Serializable holder of a picked zone's id, display name and device zone string, read
 * through getters only.
 */
package com.talririo.smartcall.entity;

import java.io.Serializable;

/**
 * A time zone picked by the user: id (e.g. "Asia/Shanghai"), shown name and the zone string
 * sent to TOCO devices (e.g. "GMT+08:00").
 */
public class TimeZoneBean implements Serializable {
    /**
     * Fixed so serialized instances stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String timezoneid;
    private String timezonename;
    private String timezone;

    /**
     * No checks are made, so any argument may be null.
     */
    public TimeZoneBean(String timezoneid, String timezonename, String timezone) {
        this.timezoneid = timezoneid;
        this.timezonename = timezonename;
        this.timezone = timezone;
    }

    public String getTimezoneid() {
        return timezoneid;
    }

    public String getTimezonename() {
        return timezonename;
    }

    public String getTimezone() {
        return timezone;
    }
}
