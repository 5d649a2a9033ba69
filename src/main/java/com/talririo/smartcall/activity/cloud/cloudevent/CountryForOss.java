/*
 * ObjectBox entity that pairs a cid, indexed for lookups, with a region number widened from int to
 * Long; the id is assignable, so the caller sets it.
 */
package com.talririo.smartcall.activity.cloud.cloudevent;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

@Entity
public class CountryForOss {
    @Id(assignable = true)
    Long id;

    @Index
    public String cid;

    public Long region;

    public CountryForOss() {

    }

    public CountryForOss(String cid, int region) {
        this.cid = cid;
        this.region = (long) region;
    }
}
