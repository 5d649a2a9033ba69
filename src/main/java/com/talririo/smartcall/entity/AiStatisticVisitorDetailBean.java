/*
 * Gson target for visitor counts per time interval, with overall and VIP totals for the whole
 * range.
 */
package com.talririo.smartcall.entity;

import java.util.List;

/**
 * Visitor counts of a device over a time range (Gson, "GetVisitorCountByCid").
 */
public class AiStatisticVisitorDetailBean {
    public int total;
    public int vip_total;
    public List<Detail> data;

    /**
     * Count of one interval starting at time (seconds).
     */
    public static class Detail {
        /**
         * Start of the interval in seconds, not milliseconds.
         */
        public long time;
        public int sub_total;
    }
}
