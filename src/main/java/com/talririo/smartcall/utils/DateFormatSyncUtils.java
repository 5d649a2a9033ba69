/*
 * SimpleDateFormat keeps mutable state while formatting, so sharing one across threads can garble
 * output. A ThreadLocal map avoids both the sharing and any locking.
 */
package com.talririo.smartcall.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date formatting that is safe from any thread: each thread keeps its own SimpleDateFormat per
 * pattern. Locale.UK keeps digits Western, so day keys match PuzzleHistory.safeFormat's.
 */
public class DateFormatSyncUtils {

    /**
     * Date and minute, e.g. "2024-01-05 14:30" (the name predates the pattern).
     */
    public static final String yyyymmddHHmm = "yyyy-MM-dd HH:mm";

    private static final ThreadLocal<Map<String, SimpleDateFormat>> sFormats = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            // Each thread gets its own map. A pattern's format is created on first use and reused
            // for the rest of that thread's life.
            return new HashMap<>();
        }
    };

    public static String format(long timeMillis, String pattern) {
        // Takes millis since the epoch and shows them in the format's default time zone.
        return format(new Date(timeMillis), pattern);
    }

    public static String format(Date date, String pattern) {
        Map<String, SimpleDateFormat> formats = sFormats.get();
        SimpleDateFormat format = formats.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.UK);
            formats.put(pattern, format);
        }
        return format.format(date);
    }
}
