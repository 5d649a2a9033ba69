/*
 * Each manager is a short-lived builder. with derives the key from the event's acitvity_id, limit
 * sets the cap (1 if never called), and pass reads and bumps the count. The class lock covers the
 * whole check and increment, so two threads cannot both pass on the last free showing. Whether
 * counts persist depends on what MyApp.boxStore() returns at the time of each call.
 */
package com.talririo.smartcall.utils;

import com.talririo.smartcall.entity.HintEventBox;
import com.talririo.smartcall.entity.HintEventBox_;
import com.talririo.smartcall.entity.OssEvent;

import java.util.HashMap;
import java.util.Map;

import com.talririo.smartcall.base.MyApp;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

/**
 * Limits how often a hint (e.g. a cloud promotion popup) is shown:
 * {@code HintManager.with(event).limit(2).pass()} is true for the first two calls per activity id
 * and false after. Show counts are kept in ObjectBox (HintEventBox key/value), or in memory for
 * this run when no store was built.
 */
public class HintManager {
    private static final Map<String, Integer> memoryCounts = new HashMap<>();

    private final String key;
    private int limit = 1;

    private HintManager(String key) {
        this.key = key;
    }

    public static HintManager with(OssEvent event) {
        // Events with the same acitvity_id share one count.
        return new HintManager("oss_event_" + event.acitvity_id);
    }

    public HintManager limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * True when the hint was shown fewer than limit times; the call then counts as one showing.
     */
    public boolean pass() {
        synchronized (HintManager.class) {
            Box<HintEventBox> box = box();
            if (box == null) {
                Integer count = memoryCounts.get(key);
                int shown = count == null ? 0 : count;
                // Example with limit 2: counts 0 and 1 pass and become 1 and 2. The third call
                // sees 2 and fails without changing anything.
                if (shown >= limit) return false;
                memoryCounts.put(key, shown + 1);
                return true;
            }
            HintEventBox record = box.query()
                    .equal(HintEventBox_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build().findFirst();
            int shown = record == null ? 0 : StringUtils.parseIntNoThrow(record.value);
            if (shown >= limit) return false;
            if (record == null) {
                // The first showing is stored as "1" under the key.
                record = new HintEventBox(null, key, "1");
            } else {
                record.value = String.valueOf(shown + 1);
            }
            box.put(record);
            return true;
        }
    }

    private static Box<HintEventBox> box() {
        return MyApp.boxStore() == null ? null : MyApp.boxStore().boxFor(HintEventBox.class);
    }
}
