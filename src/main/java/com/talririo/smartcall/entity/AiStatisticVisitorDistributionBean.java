/*
 * Gson target for a device's visitor distribution, split into male and female counts and a list of
 * per-age counts.
 */
package com.talririo.smartcall.entity;

import java.util.List;

/**
 * Visitors by sex and age (Gson, "GetVisitorDistributionByCid").
 */
public class AiStatisticVisitorDistributionBean {
    public SexCount sex_count;
    /**
     * Null when the JSON has no age_count, since Gson leaves missing fields at their defaults.
     */
    public List<AgeCount> age_count;

    public static class SexCount {
        public int male;
        public int female;
    }

    /**
     * number visitors of this age
     */
    public static class AgeCount {
        public int age;
        public int number;
    }
}
