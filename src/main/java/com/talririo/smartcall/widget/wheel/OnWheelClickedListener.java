/*
 * Callback for taps on a WheelView item, given the tapped index.
 */
package com.talririo.smartcall.widget.wheel;

/**
 * Told when an item of a wheel is tapped; the wheel does not move by itself on a tap.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
