/*
 * Wraps click handling so that a click arriving within the minimum interval of the last accepted
 * one is swallowed. Only accepted clicks reach onDeBouncedClick.
 */
package com.talririo.smartcall.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within the given interval after the last accepted one.
 */
public abstract class DeBouncedOnClickListener implements View.OnClickListener {
    private final long minimumIntervalMillis;
    private long lastClickTime;

    public DeBouncedOnClickListener(long minimumIntervalMillis) {
        this.minimumIntervalMillis = minimumIntervalMillis;
    }

    public abstract void onDeBouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // A time of 0 means no click has been accepted yet. Dropped clicks keep the old time: with
        // 500 ms, clicks at 1000, 1300 and 1600 fire at 1000 and 1600.
        if (lastClickTime != 0 && now - lastClickTime < minimumIntervalMillis) {
            return;
        }
        lastClickTime = now;
        onDeBouncedClick(v);
    }
}
