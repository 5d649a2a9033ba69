/*
 * Plain holder for one area row, with the row grouped under hanTag.
 */
package com.talririo.smartcall.entity;

/**
 * One row of the area list: the index letter it is grouped under, the ISO country code and the
 * country name in the current language.
 */
public class AreaSettingItem {
    public String hanTag;
    public String key;
    public String text;

    public AreaSettingItem(String hanTag, String key, String text) {
        this.hanTag = hanTag;
        this.key = key;
        this.text = text;
    }

    @Override
    public String toString() {
        // Joins the three fields with single spaces.
        return hanTag + " " + key + " " + text;
    }
}
