/*
 * Supplies WheelView with item views and tells it when the data change. Subclasses give the count
 * and the text. getItem makes or rebinds a TextView whose colour and size depend on whether the
 * index equals current, and notifyDataSetChanged reaches every registered DataSetObserver through
 * a DataSetObservable. current is separate from the wheel's current item: WheelView never calls
 * setCurrent, so the highlight follows only what callers set.
 */
package com.talririo.smartcall.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters: one centred text line per item. The item marked with setCurrent is
 * drawn larger and darker than the others.
 */
public abstract class AbstractWheelTextAdapter {
    private static final int TEXT_COLOR_CURRENT = 0xFF333333;
    private static final int TEXT_COLOR_NORMAL = 0xFFAAAAAA;
    private static final int TEXT_SIZE_CURRENT = 18;
    private static final int TEXT_SIZE_NORMAL = 16;

    protected final Context context;
    /**
     * Highlighted index; it is 0 until setCurrent is called.
     */
    private int current;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Returns the view for the item, reusing convertView when it is one of ours.
     */
    public View getItem(int index, View convertView) {
        TextView view;
        // Any TextView is rebound; null or any other view gets a new TextView.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            // The wheel measures and draws item views without a parent; TextView still needs params.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            view.setMaxLines(1);
        }
        boolean isCurrent = index == current;
        // Text, colour and size are set on every call, for new and rebound views alike, so a view
        // reused from another index carries nothing over.
        view.setText(getItemText(index));
        view.setTextColor(isCurrent ? TEXT_COLOR_CURRENT : TEXT_COLOR_NORMAL);
        // Size is in sp, so it follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, isCurrent ? TEXT_SIZE_CURRENT : TEXT_SIZE_NORMAL);
        return view;
    }

    /** Marks the highlighted item; call notifyDataSetChanged to redraw. */
    public void setCurrent(int current) {
        this.current = current;
    }

    public void notifyDataSetChanged() {
        // Calls onChanged on each registered observer, such as WheelView's, which clamps its
        // current item and redraws.
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
