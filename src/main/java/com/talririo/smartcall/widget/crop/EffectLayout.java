/*
 * Draws the frame's look behind its children in dispatchDraw, covering the whole view: a fill, a 3
 * px outline and thick L-shaped marks at the four corners. As a Shaper it returns itself as the
 * view to move, and its own position in the parent as its bounds.
 */
package com.talririo.smartcall.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talririo.smartcall.entity.msg.dp.RectF;

/**
 * The detection area frame: a translucent red fill, a thin red border and thick corner marks
 * that show where it can be dragged to resize.
 */
public class EffectLayout extends FrameLayout implements Shaper {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Length of each corner mark, 16dp; the stroke widths below are in raw pixels and do not scale
     * with density.
     */
    private final float corner;

    public EffectLayout(Context context) {
        this(context, null);
    }

    public EffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        corner = 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#40FA0A0A"));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FFFA0A0A"));
        paint.setStrokeWidth(3);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setStrokeWidth(12);
        // Each row gives a corner's point and the directions that point into the frame. For the
        // top-right {w, 0, -1, 1}, the lines run to (w - corner, 0) and to (w, corner).
        float[][] corners = {{0, 0, 1, 1}, {w, 0, -1, 1}, {0, h, 1, -1}, {w, h, -1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * corner, c[1], paint);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * corner, paint);
        }
        // Children are drawn after the frame, so they appear on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    public RectF getCornerRects() {
        // The same RectF is returned on every call and overwritten by the next one.
        bounds.set(getLeft(), getTop(), getRight(), getBottom());
        return bounds;
    }

    @Override
    public View getShaper() {
        return this;
    }
}
