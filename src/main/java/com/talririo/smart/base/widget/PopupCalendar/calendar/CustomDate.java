/*
 * Holds a year, month and day and turns them into the numeric string key the calendar compares
 * dates by.
 */
package com.talririo.smart.base.widget.PopupCalendar.calendar;

import java.util.Calendar;

/**
 * A day of the popup calendar; month counts from 1.
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CustomDate today() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence +1.
        return new CustomDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The day as "yyyyMMdd", the form of the calendar's red and grey lists.
     */
    public String toKey() {
        // year*10000 + month*100 + day; for example, 2024, 3, 5 gives "20240305".
        return String.valueOf(year * 10000 + month * 100 + day);
    }
}
