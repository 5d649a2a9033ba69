/*
 * Turns a seven-character day mask into a joined list of day names, and reports the default time
 * zone's raw GMT offset in seconds.
 */
package com.talririo.smartcall.utils

import android.content.Context
import android.util.Log

import com.talririo.smart.base.R

import java.util.TimeZone

object DateFormatUtil {

    fun setWeekStr(context: Context, weekstr: String, list: Array<String>): String {
        when (weekstr) {
            "1111111" -> return context.getString(R.string.EVERY_DAY)
            "0011111" -> return context.getString(R.string.WEEKDAYS)
            "0000000" -> return context.getString(R.string.NO_SET)
        }
        val stringBuffer = StringBuilder()
        if (weekstr.length < list.size)
            return ""
        // Walks the mask from its end, so mask index i picks list entry length-1-i; e.g. "0000011"
        // yields list[0]、list[1].
        for (i in weekstr.length - 1 downTo 0) {
            if (weekstr[i] == '1') {
                stringBuffer.append(list[weekstr.length - i - 1])
                stringBuffer.append("、")
            }
        }
        return stringBuffer.substring(0, stringBuffer.lastIndexOf("、"))
    }

    fun getGMTDeviationTime(): Int {
        // rawOffset is in milliseconds and leaves out daylight saving.
        val offset = TimeZone.getDefault().rawOffset / 1000
        Log.i("DataFormatUtil","GMT Deviation time is" + offset)
        return offset
    }
}
