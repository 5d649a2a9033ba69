/*
 * Parses date strings into epoch milliseconds.
 */
package com.talririo.smart.base.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {

    /**
     * Milliseconds of [date] read with [pattern] (e.g. "20240305" with "yyyyMMdd") in the phone's
     * time zone; 0 when it doesn't parse.
     */
    fun getDateMillisecond(date: String, pattern: String): Long {
        return try {
            // Locale.US keeps digits and month names fixed whatever the phone's language. Only
            // ParseException is caught; an invalid pattern throws IllegalArgumentException to the
            // caller.
            SimpleDateFormat(pattern, Locale.US).parse(date)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }
}
