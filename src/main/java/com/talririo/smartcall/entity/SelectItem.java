/*
 * Holder for one choice-list row and whether it is ticked.
 */
package com.talririo.smartcall.entity;

/**
 * A row of a single/multi choice list: value is the text, diaplay an optional description.
 */
public class SelectItem {
    public String value;
    public String diaplay;
    public boolean isSelected;
}
