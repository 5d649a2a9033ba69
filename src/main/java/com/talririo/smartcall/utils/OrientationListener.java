/*
 * Callback interface with one method that receives the new orientation value.
 */
package com.talririo.smartcall.utils;

/**
 * Receives the screen orientation computed by OrientationUtil, only when it changes.
 */
public interface OrientationListener {
    void onOrientationChanged(int orientation);
}
