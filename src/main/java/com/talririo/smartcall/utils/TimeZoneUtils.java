/*
 * Builds a readable time zone label from a zone id. It formats the zone's standard GMT offset
 * itself and adds the long name the platform gives in the phone's language.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * Name of the zone tzId (e.g. "Asia/Shanghai") in the phone's language, with its GMT offset:
     * "GMT+08:00 China Standard Time". Empty for an empty id.
     */
    public static String getLocalTimeZoneName(Context context, String tzId) {
        if (TextUtils.isEmpty(tzId)) {
            return "";
        }
        // TimeZone.getTimeZone returns GMT for an id it doesn't know, so such an id gives
        // "GMT+00:00" with GMT's name.
        TimeZone timeZone = TimeZone.getTimeZone(tzId);
        // The raw offset leaves out daylight saving, so the label is the same all year: -18000000
        // ms becomes -300 minutes, giving "GMT-05:00".
        int offsetMinutes = timeZone.getRawOffset() / 60000;
        int abs = Math.abs(offsetMinutes);
        String gmt = String.format(Locale.US, "GMT%c%02d:%02d", offsetMinutes < 0 ? '-' : '+', abs / 60, abs % 60);
        // false asks for the standard (non-daylight) name, matching the raw offset above.
        return gmt + " " + timeZone.getDisplayName(false, TimeZone.LONG, Locale.getDefault());
    }
}
