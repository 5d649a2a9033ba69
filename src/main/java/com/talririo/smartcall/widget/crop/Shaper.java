/*
 * Lets a crop layout find its frame view and read that view's bounds without depending on its
 * concrete class.
 */
package com.talririo.smartcall.widget.crop;

import android.view.View;

import com.talririo.smartcall.entity.msg.dp.RectF;

/**
 * The movable frame inside a crop layout.
 */
public interface Shaper {
    /**
     * The frame's bounds in its parent's coordinates.
     */
    RectF getCornerRects();

    /**
     * The view that is moved and resized; EffectLayout returns itself.
     */
    View getShaper();

    /**
     * The frame's view id (a View's own getId()).
     */
    int getId();
}
