/*
 * Gson target for the visitor ranking, where each record gives a person's face picture, name, age,
 * sex, last visit and visit count.
 */
package com.talririo.smartcall.entity;

import java.util.List;

/**
 * Registered persons ordered by visit count (Gson, "ListVipOrderByVisitNumber").
 */
public class AiStatisticVipOrderByVisitNumberBean {
    public List<VisitorRecord> data;

    /**
     * age, last_visit_time (seconds) and visit_number come as text.
     */
    public static class VisitorRecord {
        public int oss_type;
        public String face_url;
        public String person_name;
        public String age;
        /**
         * "male" or "female"
         */
        public String sex;
        /**
         * Kept as the text the server sends; nothing here converts them to numbers.
         */
        public String last_visit_time;
        public String visit_number;
    }
}
