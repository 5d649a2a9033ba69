/*
 * Turns epoch milliseconds into the display strings used for cloud clips, the player position and
 * visit times, mostly through DateFormatSyncUtils. It also finds the first and last millisecond of
 * a day in the phone's default time zone. Those two bounds are inclusive and can serve as a
 * one-day query range.
 */
package com.talririo.smartcall.utils;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Title of a downloaded cloud clip from its begin and end in milliseconds (the times of its
     * playlist segments): "2024-01-05 14:30:00-14:30:35".
     */
    public static String getCloudDownloadTime(long beginMillis, long endMillis) {
        // The end shows only its time of day, so a clip from 23:59:50 to 00:00:10 carries just the
        // begin date.
        return DateFormatSyncUtils.format(beginMillis, "yyyy-MM-dd HH:mm:ss")
                + "-" + DateFormatSyncUtils.format(endMillis, "HH:mm:ss");
    }

    /**
     * Player position in milliseconds as "mm:ss"; minutes go past 59 for long clips (75:02).
     */
    public static String getMM_SS(long millis) {
        // Integer division drops the leftover milliseconds: 59999 gives "00:59".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Day of the time in milliseconds: "2024-01-05".
     */
    public static String getSpecifiedDate(long millis) {
        return DateFormatSyncUtils.format(millis, "yyyy-MM-dd");
    }

    /**
     * Last visit time in milliseconds: "2024-01-05 14:30".
     */
    public static String getVisitorTime(long millis) {
        return DateFormatSyncUtils.format(millis, DateFormatSyncUtils.yyyymmddHHmm);
    }

    /**
     * Local midnight that starts the day of the time, in milliseconds.
     */
    public static long getSpecificDayStartTime(long millis) {
        // Calendar.getInstance uses the phone's default time zone, so "day" means the local
        // calendar day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond (23:59:59.999) of the day of the time.
     */
    public static long getSpecificDayEndTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // With the start method, this gives an inclusive range: end minus start is 86399999 on a
        // day of 24 hours.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }
}
