/*
 * Shows array entries as wheel items, index for index, with the highlighted item chosen once in
 * the constructor.
 */
package com.talririo.smartcall.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel items from a string array; a null array gives an empty wheel.
 */
public class MyWheelViewAdapter extends AbstractWheelTextAdapter {
    private final String[] items;

    public MyWheelViewAdapter(Context context, String[] items) {
        this(context, items, 0);
    }

    /** current: the item highlighted at first. */
    public MyWheelViewAdapter(Context context, String[] items, int current) {
        super(context);
        this.items = items;
        // Only marks the highlight; no observer is registered yet, so there is nothing to notify.
        setCurrent(current);
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // index must lie within the array; the wheel only asks for 0 to getItemsCount() - 1.
        return items[index];
    }
}
