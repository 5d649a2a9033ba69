/*
 * The frame is the child found in onFinishInflate, taken as the last child that implements Shaper.
 * A down event near a corner or inside the frame is intercepted, so the whole gesture comes here
 * rather than to the children. hit picks a mode on the down event; each move passes whole-pixel
 * deltas to drag, which clamps them and writes both new layout params and an immediate layout for
 * the frame view. getMotionArea reports the frame's current position as fractions of this layout's
 * size.
 */
package com.talririo.smartcall.widget.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talririo.smartcall.entity.msg.dp.RectF;

/**
 * Holds one Shaper frame over a picture. Dragging inside the frame moves it, dragging one of its
 * corners resizes it; it always stays inside this layout and at least 48dp wide and high.
 */
public class CropLayout extends FrameLayout {
    /**
     * Drag modes chosen by hit on ACTION_DOWN and kept until the gesture ends.
     */
    private static final int NONE = -1, MOVE = 0, LEFT_TOP = 1, RIGHT_TOP = 2, LEFT_BOTTOM = 3, RIGHT_BOTTOM = 4;
    /**
     * A corner counts as hit within 24dp of both of its edges; 48dp is the smallest frame width or
     * height a corner drag can leave.
     */
    private final float touchRadius;
    private final int minSize;
    /**
     * Null when no child implements Shaper; touches are then ignored, and getMotionArea returns
     * the whole picture.
     */
    private Shaper shaper;
    private int mode = NONE;
    private float lastX, lastY;

    public CropLayout(Context context) {
        this(context, null);
    }

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = (int) (48 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // When several children implement Shaper, the last one wins.
            if (getChildAt(i) instanceof Shaper) shaper = (Shaper) getChildAt(i);
        }
    }

    /**
     * The frame as fractions (0..1) of this layout's size; the whole picture when there is no
     * visible frame.
     */
    public RectF getMotionArea() {
        RectF area = new RectF();
        // A hidden frame or an unmeasured layout means no selection, so the full area 0..1 is
        // returned.
        if (shaper == null || shaper.getShaper().getVisibility() != VISIBLE || getWidth() == 0 || getHeight() == 0) {
            area.set(0, 0, 1, 1);
            return area;
        }
        View v = shaper.getShaper();
        float w = getWidth(), h = getHeight();
        // For example, a frame from x 100 to 300 in a layout 400 px wide gives 0.25 to 0.75.
        // Values are clamped to 0..1 in case the frame lies partly outside.
        area.set(Math.max(0, v.getLeft() / w), Math.max(0, v.getTop() / h),
                Math.min(1, v.getRight() / w), Math.min(1, v.getBottom() / h));
        return area;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down event that lands on the frame is taken from the children; the rest of the
        // gesture then comes to onTouchEvent.
        return shaper != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && hit(ev.getX(), ev.getY()) != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shaper == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // Returning false when the frame is missed means this layout gets no more events
                // of this gesture.
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) return false;
                // The deltas are truncated to whole pixels, and the last position moves by the
                // same whole amount, so the fractions left over are added to the next move instead
                // of being lost.
                int dx = (int) (event.getX() - lastX), dy = (int) (event.getY() - lastY);
                drag(dx, dy);
                lastX += dx;
                lastY += dy;
                return true;
            default:
                // Up, cancel and any other action end the drag.
                mode = NONE;
                return true;
        }
    }

    /**
     * Which part of the frame is under the point: a corner, the inside, or nothing.
     */
    private int hit(float x, float y) {
        View v = shaper.getShaper();
        // Each test uses the distance to a single edge line, so a corner also registers up to 24dp
        // outside the frame.
        boolean left = Math.abs(x - v.getLeft()) < touchRadius, right = Math.abs(x - v.getRight()) < touchRadius;
        boolean top = Math.abs(y - v.getTop()) < touchRadius, bottom = Math.abs(y - v.getBottom()) < touchRadius;
        // Corners are checked before the inside, so a touch near a corner resizes rather than
        // moves; the order also decides between corners when a small frame puts a point near
        // several.
        if (left && top) return LEFT_TOP;
        if (right && top) return RIGHT_TOP;
        if (left && bottom) return LEFT_BOTTOM;
        if (right && bottom) return RIGHT_BOTTOM;
        if (x > v.getLeft() && x < v.getRight() && y > v.getTop() && y < v.getBottom()) return MOVE;
        return NONE;
    }

    private void drag(float dx, float dy) {
        View v = shaper.getShaper();
        int l = v.getLeft(), t = v.getTop(), r = v.getRight(), b = v.getBottom();
        int w = getWidth(), h = getHeight();
        if (mode == MOVE) {
            // The shift is clamped so the frame stays inside: with l = 10, r = 110, a width of 200
            // and dx = -30, ox is max(-10, min(90, -30)) = -10, so the frame stops at the left
            // edge.
            int ox = (int) Math.max(-l, Math.min(w - r, dx));
            int oy = (int) Math.max(-t, Math.min(h - b, dy));
            l += ox;
            r += ox;
            t += oy;
            b += oy;
        } else {
            // Each corner moves only its own two edges, limited by the layout's bounds and by the
            // opposite edge less minSize. At density 2 with r = 200, a left edge dragged to 150
            // stops at 104.
            if (mode == LEFT_TOP || mode == LEFT_BOTTOM) l = clamp(l + (int) dx, 0, r - minSize);
            if (mode == RIGHT_TOP || mode == RIGHT_BOTTOM) r = clamp(r + (int) dx, l + minSize, w);
            if (mode == LEFT_TOP || mode == RIGHT_TOP) t = clamp(t + (int) dy, 0, b - minSize);
            if (mode == LEFT_BOTTOM || mode == RIGHT_BOTTOM) b = clamp(b + (int) dy, t + minSize, h);
        }
        // The new size and margins keep the frame where it is at the next layout pass, and
        // layout() moves it at once so the next move reads the updated edges.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r - l, b - t);
        // With no gravity, the margins place the frame from the top-left corner of this layout.
        lp.gravity = Gravity.NO_GRAVITY;
        lp.setMargins(l, t, 0, 0);
        v.setLayoutParams(lp);
        v.layout(l, t, r, b);
    }

    /**
     * If min is greater than max (a layout smaller than minSize), min is returned.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
