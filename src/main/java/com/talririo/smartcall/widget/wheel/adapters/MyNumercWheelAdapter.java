/*
 * Turns an index into minValue + index: with min 1 and max 12 there are 12 items, and index 0
 * reads 1.
 */
package com.talririo.smartcall.widget.wheel.adapters;

import android.content.Context;

/**
 * Numbers from min to max (both included), each formatted with format, e.g. "%02d" gives "07".
 */
public class MyNumercWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public MyNumercWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // A null format prints the plain number; String.format uses the default locale.
        return format != null ? String.format(format, value) : String.valueOf(value);
    }
}
