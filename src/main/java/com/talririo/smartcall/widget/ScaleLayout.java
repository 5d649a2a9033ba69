/*
 * Feeds touches to a pinch detector and a gesture detector and turns their results into scale and
 * translation on the first child. Zoom stays between 1x and 4x. Translation is clamped using the
 * layout's own size, so a child that fills the layout keeps covering it. Zooming needs both
 * setEnable(true) and a player handler other than -1.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Video frame that can be pinched to zoom (1x to 4x) and dragged while zoomed, once enabled. The
 * zoom applies to the first child, the video view; a single tap is passed on as a click.
 */
public class ScaleLayout extends FrameLayout {
    private static final float MAX_SCALE = 4f;
    private boolean enable;
    /**
     * -1 means no player, and zooming stays off until another value is set.
     */
    private long playerHandler = -1;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ScaleLayout(Context context) {
        this(context, null);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor applies to the current zoom: at 2x, a factor of 1.1 gives 2.2, and
                // setZoom clamps the result.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                View video = getChildAt(0);
                if (video == null || scale <= 1f) return false;
                // The picture may move until its edge reaches the frame's edge.
                float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
                // dx and dy are the scroll distances, old position minus new, so subtracting them
                // moves the picture with the finger. At 2x in a 400 px wide frame, the limit is
                // ±200 px.
                video.setTranslationX(clamp(video.getTranslationX() - dx, -maxX, maxX));
                video.setTranslationY(clamp(video.getTranslationY() - dy, -maxY, maxY));
                return true;
            }
        });
    }

    /**
     * Zoom and drag work only while enabled (while video plays); disabling resets the zoom.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        // Dropping to 1x also clears any drag offset.
        if (!enable) setZoom(1f);
    }

    /**
     * The player whose picture this frame shows; without one there is nothing to zoom.
     */
    public void setPlayerHandler(long handler) {
        playerHandler = handler;
    }

    private void setZoom(float value) {
        scale = clamp(value, 1f, MAX_SCALE);
        View video = getChildAt(0);
        if (video == null) return;
        video.setScaleX(scale);
        video.setScaleY(scale);
        if (scale == 1f) {
            video.setTranslationX(0);
            video.setTranslationY(0);
        } else {
            float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
            // Zooming out shrinks the allowed offset, so the current offset is clamped again;
            // without this, part of the frame would show empty.
            video.setTranslationX(clamp(video.getTranslationX(), -maxX, maxX));
            video.setTranslationY(clamp(video.getTranslationY(), -maxY, maxY));
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean zoomable = enable && playerHandler != -1;
        if (zoomable) scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            // While zooming is off, move events are withheld from the gesture detector, so a press
            // that drifts still ends in onSingleTapUp and a click. During a pinch, neither taps
            // nor drags are handled.
            if (zoomable || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                gestureDetector.onTouchEvent(event);
            }
        }
        // Always returns true, so this layout receives the whole gesture whether or not it zooms.
        return true;
    }
}
