/*
 * Callback for a WheelView, given its previous and new current index.
 */
package com.talririo.smartcall.widget.wheel;

/**
 * Told when a wheel's current item changes, by touch or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are never equal when called from WheelView.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
