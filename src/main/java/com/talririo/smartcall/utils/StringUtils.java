/*
 * Holds stateless text helpers: blank checks, parsing that falls back to 0 or a default instead of
 * throwing, dotted-version comparison, JSON parsing with Gson, size and weekday formatting, and
 * the joined names of AI alarm objects. compareVersion and toInt share parseIntNoThrow, so a
 * non-numeric part or value always counts as 0. The two size formatters use 1024-based units and
 * differ only in their suffixes and decimal places.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talririo.jiafeigou.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    private static final String[] SIZE_UNITS = {"B", "K", "M", "G", "T"};

    public static boolean isEmptyOrNull(String str) {
        // Text made only of blanks counts as empty: "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmail(String str) {
        return !TextUtils.isEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Compares dotted versions part by part as numbers ("2.4.10" > "2.4.9"); missing parts count
     * as 0. Returns 1, 0 or -1.
     */
    public static int compareVersion(String version1, String version2) {
        // The dot is escaped because split takes a regex. So "1.2" and "1.2.0" compare equal, and
        // a part such as "3a" counts as 0.
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            int v1 = i < parts1.length ? parseIntNoThrow(parts1[i]) : 0;
            int v2 = i < parts2.length ? parseIntNoThrow(parts2[i]) : 0;
            if (v1 != v2) {
                // The first part that differs decides the result: "2.4.10" against "2.4.9" stops
                // at 10 > 9 and returns 1.
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Integer value of the text, 0 when it is not a number. Surrounding blanks and NULs (text
     * read from native buffers) are ignored.
     */
    public static int toInt(String str) {
        return parseIntNoThrow(str);
    }

    public static int parseIntNoThrow(String str) {
        if (str == null) return 0;
        try {
            // trim removes every character up to and including the space, NUL among them, so
            // "12\0\0" parses as 12.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLongNoThrow(String str, long defaultValue) {
        if (str == null) return defaultValue;
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * First argument that is not empty, or null.
     */
    public static String parseFirstValidString(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The first length characters of the cid (the whole cid when shorter).
     */
    public static String parseCidPrefix(String cid, int length) {
        if (cid == null) return null;
        // A cid shorter than length comes back whole: ("ab", 4) gives "ab".
        return cid.substring(0, Math.min(length, cid.length()));
    }

    /**
     * Parses JSON into the class; null for empty or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // A new Gson is built on every call. It throws JsonParseException, which is caught
            // below, for text that doesn't match the class.
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Byte count with a one-letter unit and no "B": 2048 gives "2.0K", 1572864 gives "1.5M".
     */
    public static String convertStorageNoB(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1fG", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.1fM", (float) size / mb);
        }
        // Sizes under 1 KB still use K: 512 gives "0.5K".
        return String.format(Locale.US, "%.1fK", (float) size / kb);
    }

    /**
     * Byte count with two decimals, in spec ("B", "K", "M", "G") or a larger unit when the value
     * reaches 1024 of it: (5242880, "K") gives "5.00MB", (1000, "K") gives "0.98KB".
     */
    public static String FormatSdCardSizeSpec(long size, String spec) {
        int unit = 0;
        // The spec matches case-insensitively. A spec that matches none of "B" to "T" leaves unit
        // at the last index, so the size is read as T.
        while (unit < SIZE_UNITS.length - 1 && !SIZE_UNITS[unit].equalsIgnoreCase(spec)) {
            unit++;
        }
        // The size is first expressed in the spec's unit, then scaled up while it reaches 1024. T
        // is the largest unit, so a value stops there whatever its size.
        double value = size / Math.pow(1024, unit);
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Index 0 is bytes, and only "B" is added for it, not "BB": (512, "B") gives "512.00B".
        String suffix = unit == 0 ? "B" : SIZE_UNITS[unit] + "B";
        return new DecimalFormat("#0.00").format(value) + suffix;
    }

    /**
     * Weekday name of the date from a Sunday-first array of seven names.
     */
    public static String getWeekOfDate(String[] weekNames, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes a
        // Sunday-first array of seven names.
        return weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Names of the objects an AI alarm detected, joined with ", ". Codes: 1 person, 2 cat,
     * 3 dog, 4 vehicle; other codes are left out.
     */
    public static String getAIText(int[] objects) {
        // Names are read through the context from ContextUtils, so they follow the app's current
        // language.
        Context context = ContextUtils.getContext();
        StringBuilder builder = new StringBuilder();
        for (int object : objects) {
            int resId;
            switch (object) {
                case 1:
                    resId = R.string.ai_object_person;
                    break;
                case 2:
                    resId = R.string.ai_object_cat;
                    break;
                case 3:
                    resId = R.string.ai_object_dog;
                    break;
                case 4:
                    resId = R.string.ai_object_vehicle;
                    break;
                default:
                    // continue skips both the name and the separator, so an unknown code leaves no
                    // stray ", ": [1, 9, 2] gives "person, cat" in the app's language.
                    continue;
            }
            if (builder.length() > 0) builder.append(", ");
            builder.append(context.getString(resId));
        }
        return builder.toString();
    }

    /**
     * Binary digits of the value, most significant first, left-padded with '0' to width:
     * (1, 4) gives "0001".
     */
    public static String binaryToDecimal(int value, int width) {
        // A negative value gives all 32 two's-complement digits. A width shorter than the digits
        // adds no padding and cuts nothing.
        StringBuilder builder = new StringBuilder(Integer.toBinaryString(value));
        while (builder.length() < width) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }
}
